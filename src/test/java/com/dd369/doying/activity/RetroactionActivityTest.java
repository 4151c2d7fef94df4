/*
 * Checks the help entries on the Me tab: the feedback form, which validates the email and then
 * stores the entry on the fake server, and the chat and hotline rows, which must start view and
 * dial intents.
 */
package com.dd369.doying.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.dd369.doying.AppTest;
import com.example.doying.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Help and contact from the Me tab: feedback, online chat and hotline. */
public class RetroactionActivityTest extends AppTest {

    @Test
    public void feedbackIsCheckedAndStored() {
        openMe("test01", "123456");
        RetroactionActivity a = start(RetroactionActivity.class, clickOnMe(R.id.dysc_wentfk));
        EditText email = a.findViewById(R.id.email);
        ((EditText) a.findViewById(R.id.retroaction)).setText("订单页打不开");
        email.setText("zhangsan@");
        a.findViewById(R.id.confirm).performClick();
        // The invalid address is refused at once, without waiting, so the check runs before any
        // request.
        assertEquals("邮箱输入非法", ShadowToast.getTextOfLatestToast());
        email.setText("zhangsan@example.com");
        a.findViewById(R.id.confirm).performClick();
        waitFor(() -> server.data().has("feedback"));
        // Both waits are needed: the server entry shows the send, and the cleared email field
        // shows that the form handled the reply.
        waitFor(() -> email.getText().length() == 0);
        assertEquals("提交成功,感谢您对我们的反馈，我们会尽快处理!", ShadowToast.getTextOfLatestToast());
        JsonObject stored = server.data().getAsJsonArray("feedback").get(0).getAsJsonObject();
        assertEquals("test01", stored.get("CUSTOMER_ID").getAsString());
        assertEquals("订单页打不开", stored.get("SUMMARY").getAsString());
    }

    @Test
    public void customerServiceByChatAndPhone() {
        openMe("test01", "123456");
        Intent chat = clickOnMe(R.id.dysc_zaixian);
        // Chat opens a page through an ACTION_VIEW intent, and the hotline uses ACTION_DIAL with a
        // tel: URI, so no call is placed directly.
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("http://203.0.113.10/chat/livezilla.php", chat.getDataString());
        Intent call = clickOnMe(R.id.dysc_connection);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());
    }
}
