/*
 * Works on the ebisum table behind EbiSumProvider through the content resolver. Creating the
 * service deletes every row of that table. getMoney posts a request, parses the JSON reply into
 * MoneyList and, when STATE is "0002", replaces the table contents with a single row built from
 * the first entry of root.
 */
package com.dd369.doying.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.dd369.doying.domain.MoneyBean;
import com.dd369.doying.domain.MoneyList;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class QueryMoneyService extends IntentService {
    private static final String TAG = "QueryMoneyService";
    /**
     * Same authority and table as EbiSumProvider's whole-table URI, so it resolves to that
     * provider's only match code.
     */
    private String ebiPath = "content://com.dd369.provider.ebpsumprovider/"
            + "ebisum";
    /**
     * Set in onCreate and read later by the network callback in getMoney.
     */
    ContentResolver resolver;

    /**
     * A constructor is required, and must call the super
     * <code><a href="/reference/android/app/IntentService.html#IntentService(java.lang.String)">IntentService(String)</a></code>
     * constructor with a name for the worker thread.
     */
    public QueryMoneyService() {
        super("QueryMoneyService");
    }

    /**
     * Creates an IntentService.  Invoked by your subclass's constructor.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public QueryMoneyService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        resolver = getContentResolver();
        // A null selection deletes all rows, so the table starts empty for each new service
        // instance.
        resolver.delete(Uri.parse(ebiPath), null, null);
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }

    /**
     * 查询ab与ebi值并插入
     */
    private void getMoney() {
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("duoduoId", "");
        http.send(HttpRequest.HttpMethod.POST,
                "http://www.app-server.example/mobile/new/my_index_mobile.jsp?action=abe",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> res) {
                        String json = res.result;
                        // Any exception while parsing or writing, including an empty root list at
                        // get(0), is caught here; if it happens before the delete, the table is
                        // left unchanged.
                        try {
                            Gson gson = new Gson();
                            MoneyList list = gson.fromJson(json, MoneyList.class);
                            String state = list.STATE;
                            // Only this state writes to the table; any other state value leaves it
                            // untouched.
                            if ("0002".equals(state)) {
                                MoneyBean bean = list.root.get(0);
                                String totalMoneyA = bean.TOTAL_MONEY_A;
                                String totalMoneyB = bean.TOTAL_MONEY_B;
                                String ebi = bean.A_RECORD;
                                ContentValues values = new ContentValues();
                                // Column mapping: abi from TOTAL_MONEY_A, bbi from TOTAL_MONEY_B
                                // and ebi from A_RECORD.
                                values.put("abi", totalMoneyA);
                                values.put("bbi", totalMoneyB);
                                values.put("ebi", ebi);
                                // Deleting first leaves only the newly inserted row from this
                                // path, rather than one row per response.
                                resolver.delete(Uri.parse(ebiPath), null, null);
                                resolver.insert(Uri.parse(ebiPath), values);
                            } else if ("0214".equals(state)) {
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }
}
