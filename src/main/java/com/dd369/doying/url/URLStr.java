/*
 * Holds the server endpoint addresses that the app requests, as string constants only; nothing
 * here runs or keeps state. Most fields join PICADRESS or BASEURL with a server page path and
 * often a fixed query, while a few spell out their host in full. Callers finish an address by
 * appending a value to fields ending in "=" or "?", or by adding "&name=value" pairs after a fixed
 * action. Several fields under different names resolve to identical text, so changing one never
 * moves the other.
 */
package com.dd369.doying.url;

/**
 * 服务端接口地址
 *
 */
public class URLStr {
	
	/**
	 * Root for most fields below. Each field is a static final String built only from literals and
	 * other such constants, so it is a compile-time constant that javac copies into every calling
	 * class. After editing this root, every class that reads these fields must be recompiled, or
	 * it keeps the old text.
	 */
	public static final  String PICADRESS = "http://www.mall-portal.example";
	/**
	 * Holds the same text as PICADRESS but is a separate constant; the groups from the ebi block
	 * onward use it. Changing one root does not move the fields built on the other.
	 */
	public static final  String BASEURL ="http://www.mall-portal.example";

	/**
	 * Differs from YOUFEISTR1 only by the trailing "?", so a caller can append a raw query such as
	 * "a=1&b=2" straight after it without adding the separator.
	 */
	public static final  String YOUFEISTR= PICADRESS +"/mallmobile/new/cart_mail_mobile.jsp?"; //获取用户配送方式

	/**
	 * Bare page with no "?", for callers that build the whole query themselves or send parameters
	 * apart from the address.
	 */
	public static final  String YOUFEISTR1= PICADRESS +"/mallmobile/new/cart_mail_mobile.jsp"; //获取用户配送方式

	/**
	 * Ends in "product_id=", so the caller appends the id directly: PROSTR + "123" gives the
	 * product page with product_id=123.
	 */
	public static final  String PROSTR= PICADRESS +"/mallmobile/product_mobile.jsp?product_id="; //获取产品详细

	/**
	 * Same page as PROSTR, but the fixed type pair comes before the product id, so the appended id
	 * still lands as the last value.
	 */
	public static final  String PROSTR1= PICADRESS +"/mallmobile/product_mobile.jsp?type=4&product_id="; //获取产品详细
	/**
	 * The product page with no query, for callers that supply every parameter themselves.
	 */
	public static final  String PRODUCTDETAILURL= PICADRESS +"/mallmobile/product_mobile.jsp"; //产品详细
	/**
	 * Download page in the older folder; WYRSTR on the next line is the copy under the new folder,
	 * and the two are kept as separate strings.
	 */
	public static final  String WYR= PICADRESS +"/mallmobile/download_mobile.jsp"; //链接新版本地址
	public static final  String WYRSTR = PICADRESS+"/mallmobile/new/download_mobile.jsp";

	/**
	 * Shares its page with INDEXURL; only the action value, and INDEXURL's extra position pair,
	 * tell the server which list to return.
	 */
	public static final  String INDEXLOVE= PICADRESS +"/mallmobile/new/product_index_mobile.jsp?action=guessLikeProduct"; //获取首页推荐产品
	public static final  String INDEXURL= PICADRESS +"/mallmobile/new/product_index_mobile.jsp?action=index&position=INDEX_APP_DYB_PRODUCT"; //首页产品

	public static final  String UNIONDATA= PICADRESS +"/mallmobile/new/horizontal_alliances_mobile.jsp?action=getHAlist";  // 获取横向联盟首页名录

	
	/**
	 * Same action as ECODESHOPLURL, but without the trailing "id=", so it asks for the list with
	 * no category filter.
	 */
	public static final  String ECODESHOPURL= PICADRESS +"/mallmobile/new/product_index_mobile.jsp?action=getEjfProductList"; //获取邦豆商品列表
	/**
	 * Resolves to exactly the same text as FLSTR further down.
	 */
	public static final  String ECODESHOPFLURL= PICADRESS +"/mallmobile/new/product_index_mobile.jsp?action=kind_list"; //邦豆商品分类分类
	/**
	 * Ends in "id=", so the caller appends a category id to narrow the list that ECODESHOPURL
	 * returns unfiltered.
	 */
	public static final  String ECODESHOPLURL= PICADRESS +"/mallmobile/new/product_index_mobile.jsp?action=getEjfProductList&id="; //分类下的邦豆商品
	/**
	 * Ends in "duoduoId=", so the caller appends the user id; any further parameters need their
	 * own leading "&".
	 */
	public static final  String ECODEMEURL= PICADRESS +"/mallmobile/new/my_index_mobile.jsp?action=coupon&duoduoId="; //邦豆充值记录
	public static final  String ECODEURL= PICADRESS +"/mallmobile/new/my_index_mobile.jsp?action=coupon_list"; //邦豆用户消费记录
	public static final  String ECODEGETURL= PICADRESS +"/mallmobile/new/my_index_mobile.jsp?action=ejf_list"; //邦豆商家认领


	/**
	 * No query here, so the caller supplies the login parameters itself.
	 */
	public static final  String LOGINSTR= PICADRESS +"/mallmobile/new/login_mobile.jsp"; //用户登录  

	/**
	 * Resolves to the same text as MIMA2REGIST, which is declared later.
	 */
	public static final  String PWD2REGIST = PICADRESS+"/mallmobile/basic_mobile.jsp?action=setPassword2";//设置二级密码
	/**
	 * Sits in the older folder; ORDERYZ on the next line uses a page of a different name in the
	 * new folder.
	 */
	public static final  String CARTYZ = PICADRESS +"/mallmobile/cart_insert_mobile.jsp"; //购物车检测库存
	/**
	 * Same file name as CARTCONTENT, but in the new folder rather than the older one, so the two
	 * strings reach different pages.
	 */
	public static final  String ORDERYZ = PICADRESS +"/mallmobile/new/cart_down_mobile.jsp"; //提交检测购物车
	
	public static final  String CARTCONTENT  = PICADRESS  +"/mallmobile/cart_down_mobile.jsp";//购物车内容
	

	/**
	 * Bare page; YIYUANUPAY near the end targets the same page with an ABPS pair already fixed.
	 */
	public static final  String TNSTR = PICADRESS+"/mallmobile/new/cart_tn_mobile.jsp"; //发送TN

	/**
	 * The order group shares one page and differs only in the fixed action. Extra parameters must
	 * follow with "&", because the query is already open.
	 */
	public static final  String ORDERWZF = PICADRESS +"/mallmobile/new/order_index_mobile.jsp?action=tobe_order";  //未支付
	public static final  String ORDERDEL = PICADRESS +"/mallmobile/new/order_index_mobile.jsp?action=del_order";  //删除订单
	
	/**
	 * Same page as the rest of the group but with no action, so the caller must send the action
	 * itself.
	 */
	public static final  String ORDERWZFSTR= PICADRESS+"/mallmobile/new/order_index_mobile.jsp";  //订单操作 未支付
	public static final  String ORDERALL = PICADRESS +"/mallmobile/new/order_index_mobile.jsp?action=all_order";  //全部
	public static final  String  ORDEREC = PICADRESS+"/mallmobile/new/order_index_mobile.jsp?action=order"; //二次购买
	public static final  String MIDORDER = PICADRESS +"/mallmobile/new/order_index_mobile.jsp?action=middle_order";  //已支付待确认待评论
	/**
	 * Differs from MIDORDER only by the "_new" suffix on the action value.
	 */
	public static final  String MYORDERLIST = PICADRESS +"/mallmobile/new/order_index_mobile.jsp?action=middle_order_new";  //新的接口：已支付待确认待评论
	public static final  String PAYEDONESTR= PICADRESS +"/mallmobile/new/order_index_mobile.jsp?action=middle_byPid_order";  //已支付的代确认  
	
	/**
	 * Identical text to ECODESHOPFLURL.
	 */
	public static final  String FLSTR= PICADRESS +"/mallmobile/new/product_index_mobile.jsp?action=kind_list";//分类
	/**
	 * Bare search page; CPSSSTR below is the same page with a trailing "?" for appending a raw
	 * query.
	 */
	public static final  String SEARCH = PICADRESS +"/mallmobile/search_mobile.jsp"; //搜索
	/**
	 * Lives under the product path rather than the mallmobile path that most other fields use.
	 */
	public static final  String ATTRPRICE = PICADRESS +"/product/getAttr.jsp"; //获取产品属性信息
	
	public static final  String CPSSSTR = PICADRESS +"/mallmobile/search_mobile.jsp?";  //搜索产品
	/**
	 * This field and DELADDSTR and EDITADDSTR use the older folder, while ADDGETSTR and ADDDEFAULT
	 * use the new one. All five end in "customerId=" so the id can be appended, and anything after
	 * the id needs "&".
	 */
	public static final  String ADDSTR = PICADRESS +"/mallmobile/address_index_mobile.jsp?action=insert&customerId=";//添加用户地址
	public static final  String ADDGETSTR = PICADRESS +"/mallmobile/new/address_index_mobile.jsp?action=list&customerId=";//获取用户地址
	public static final  String ADDDEFAULT= PICADRESS +"/mallmobile/new/address_index_mobile.jsp?action=getDefault&customerId=";//设置默认地址
	/**
	 * Bare address page, so the caller passes the action along with its other parameters.
	 */
	public static final  String ADDRESSCRUD= PICADRESS +"/mallmobile/new/address_index_mobile.jsp";//地址增删改查
	public static final  String DELADDSTR = PICADRESS +"/mallmobile/address_index_mobile.jsp?action=del&customerId="; //删除地址
	public static final  String EDITADDSTR = PICADRESS +"/mallmobile/address_index_mobile.jsp?action=update&customerId="; //修改地址
	/**
	 * Points into a usebean folder, unlike the surrounding address fields.
	 */
	public static final  String ADDJOIN = PICADRESS +"/usebean/address_find.jsp";//根据地址id拼地址
	public static final  String REGISTVIPSTR = PICADRESS +"/mallmobile/new/register_vip_mobile.jsp";//会员注册
	/**
	 * The fields from here to REGISTERSUB share one registration page and differ only in the
	 * action value.
	 */
	public static final  String REGISTERCIDSTATE = PICADRESS +"/mallmobile/new/register_vip_new_mobile.jsp?action=checkCustomerId";//检测用户ID
	public static final  String REGISTERDDID = PICADRESS +"/mallmobile/new/register_vip_new_mobile.jsp?action=checkduoduoId";//检测注册的多多ID是否存在
	/**
	 * Identical text to FINDPHONESTATE below, although the names describe different screens.
	 */
	public static final  String REGISTERPHONEKEY = PICADRESS +"/mallmobile/new/register_vip_new_mobile.jsp?action=checkSendMobile";//发送手机验证码
	public static final  String REGISTEREMAILKEY = PICADRESS +"/mallmobile/new/register_vip_new_mobile.jsp?action=checkSendEmail";//发送邮箱验证码
	public static final  String REGISTERSUB = PICADRESS +"/mallmobile/new/register_vip_new_mobile.jsp?action=register";//注册提交
	
	/**
	 * The basic page fields in this group sit in the older folder and each fixes its own action.
	 */
	public static final  String EMAILEDIT = PICADRESS +"/mallmobile/basic_mobile.jsp?action=updateEmail";//修改邮箱 修改手机号
	public static final  String SELFINFO = PICADRESS +"/mallmobile/basic_mobile.jsp?action=tobe"; // 个人基本信息
	public static final  String SELFINFOEDIT = PICADRESS +"/mallmobile/basic_mobile.jsp?action=updateBasic"; // 编辑个人基本信息
	public static final  String MIMAEDIT = PICADRESS +"/mallmobile/basic_mobile.jsp?action=updatePassword"; // 更改密码
	public static final  String REGISTCOMMSTR = PICADRESS +"/mallmobile/new/register_mobile.jsp";// 用户注册
	/**
	 * Shares its page with RATEHEADALLURL; only the action selects a front summary or the full
	 * comment list.
	 */
	public static final  String RATEHEADURL = PICADRESS +"/mallmobile/new/product_comment_mobile.jsp?action=getProFrontNewComm";// 商品评价头
	public static final  String RATEHEADALLURL = PICADRESS +"/mallmobile/new/product_comment_mobile.jsp?action=getProductComment";// 商品所有评价
	/**
	 * Ends in "duoduoId=" after a fixed action and single value, so the caller appends the user id
	 * last.
	 */
	public static final  String  ISGROUP = PICADRESS +"/mallmobile/new/dyb_mobile.jsp?action=mydyb&single=isGroup&duoduoId=";// 是否有邦聚
	public static final  String  GROUPLIST = PICADRESS +"/mallmobile/new/dyb_mobile.jsp?action=mydyb&single=groupList&duoduoId=";// 获取邦聚列表


	/**
	 * Bare page, identical text to FOODSEARCH; the caller provides the action.
	 */
	public static final  String  RECORDDING =  PICADRESS +"/mallmobile/new/dyb_mobile.jsp"; //邦吼
	/**
	 * Identical text to BSJHJSJSTR further down.
	 */
	public static final  String  SHOPTEXTSTR =  PICADRESS +"/mallmobile/new/dyb_mobile.jsp?action=mydyb&single=my&duoduoId=";  //店铺信息
	/**
	 * Same query as BSJLBSTR on the next line; one reaches the older folder and the other the new
	 * folder.
	 */
	public static final  String  BSJHJSTR =  PICADRESS +"/mallmobile/dyb_mobile.jsp?action=mydyb&single=photo_list1&duoduoId="; //宝贝说
	public static final  String  BSJLBSTR =  PICADRESS +"/mallmobile/new/dyb_mobile.jsp?action=mydyb&single=photo_list1&duoduoId="; //邦聊宝贝说

	/**
	 * Identical text to BSJPROLIST; the caller adds the single value and the rest with "&".
	 */
	public static final  String  BSJSJFL =  PICADRESS +"/mallmobile/dyb_mobile.jsp?action=mydyb"; //宝贝说分类

	public static final  String  BSJEJFL =  PICADRESS +"/mallmobile/new/dyb_mobile.jsp?action=mydyb&single=dybproType&duoduoId="; //宝贝说2级分类

	/**
	 * The fsctchina fields in this group end in an id parameter that the caller appends.
	 */
	public static final  String  BSJNEWEJFL =  PICADRESS +"/mallmobile/new/fsctchina_mobile.jsp?action=menu&duoduoId="; //新版本的2级分类
	public static final  String  BSJNEWLISI =  PICADRESS +"/mallmobile/new/fsctchina_mobile.jsp?action=showList&duoduoId=";//新版本的分类下列表
	/**
	 * Here the duoduoId value is already fixed in the string, so the caller appends only the menu
	 * id; BSJNEWLISIMESSTITLE and BSJNEWLISIPRO follow the same layout with menuId and contId.
	 */
	public static final  String  BSJNEWLISIMESS =  PICADRESS +"/mallmobile/new/fsctchina_mobile.jsp?action=list&duoduoId=264425&menuId="; //新版本分类信息列表
	public static final  String  BSJNEWLISIMESSTITLE =  PICADRESS +"/mallmobile/new/fsctchina_mobile.jsp?action=menuInfo&duoduoId=264425&menuId="; //新版本分类标题信息
	
	public static final  String  BSJNEWLISIPRO =  PICADRESS +"/mallmobile/new/fsctchina_mobile.jsp?action=view&duoduoId=264425&contId="; //新版本内容详情

	
	/**
	 * Same layout as BSJEJFL but with a different single value; the user id is appended last.
	 */
	public static final  String  BSJERANDSJ =  PICADRESS +"/mallmobile/new/dyb_mobile.jsp?action=mydyb&single=newdybproType&duoduoId="; //宝贝说新分类

	
	public static final  String  BSJPROLIST =  PICADRESS +"/mallmobile/dyb_mobile.jsp?action=mydyb"; //宝贝说产品列表

	/**
	 * New-folder counterpart of BSJPROLIST, with the same fixed action.
	 */
	public static final  String  BSJPROLISTN =  PICADRESS +"/mallmobile/new/dyb_mobile.jsp?action=mydyb"; //宝贝说产品列表
	
	/**
	 * Ends in "ind_name=" for an appended industry name; BSJFL1 is the same query without that
	 * trailing key.
	 */
	public static final  String  BSJFL =  PICADRESS +"/mallmobile/new/dyb_mobile.jsp?action=typedyb&ind_name="; //邦聊1级分类
	public static final  String  BSJFL1 =  PICADRESS +"/mallmobile/new/dyb_mobile.jsp?action=typedyb"; //邦聊1级分类
	/**
	 * The hotel fields in this group share one page and differ only in the fixed action.
	 */
	public static final  String  SHOPDFRECORD =  PICADRESS +"/mallmobile/new/dyb_hotel_mobile.jsp?action=getMybookHotelList"; //我的酒店预订记录
	public static final  String  SHOPDFINFO =  PICADRESS +"/mallmobile/new/dyb_hotel_mobile.jsp?action=getCanBookList"; //可预订列表
	public static final  String  SHOPDFLIST =  PICADRESS +"/mallmobile/new/dyb_hotel_mobile.jsp?action=getHotelNameList"; //酒店列表
	public static final  String  SHOPDFTJ =  PICADRESS +"/mallmobile/new/dyb_hotel_mobile.jsp?action=BookHotel"; //提交酒店预订
	public static final  String  SHOPDF =  PICADRESS +"/mallmobile/new/dyb_hotel_mobile.jsp?action=getHotelOrderList"; //酒店订单列表
	/**
	 * Shares its page with BSJPAYDIYONGYZM, which fixes a different action.
	 */
	public static final  String  BSJPAYDIYONG =  PICADRESS +"/mallmobile/new/foodorder_mobile.jsp?action=isEnough"; //邦聊代金券交易
	public static final  String  BSJPAYDIYONGYZM =  PICADRESS +"/mallmobile/new/foodorder_mobile.jsp?action=getVerCode"; //邦聊代金券交易获取验证码
	
	/**
	 * Same action as BSJFL1, but in the older folder.
	 */
	public static final  String  BSJGDSTR =  PICADRESS +"/mallmobile/dyb_mobile.jsp?action=typedyb"; //宝贝说分类

	/**
	 * Bare admin page; identical text to DYBBRECHARGEBBI below.
	 */
	public static final  String  COMSENDEBI =  PICADRESS +"/mallmobile/new/dybadmin_mobile.jsp"; // 充值邦币
	/**
	 * Same page as COMSENDEBI, with the action already fixed.
	 */
	public static final  String  BSJCZ =  PICADRESS +"/mallmobile/new/dybadmin_mobile.jsp?action=DYB_CZK"; // 充值卡
	

	public static final  String  BSJSYSTR =  PICADRESS +"/mallmobile/new/dyb_mobile.jsp?action=dyb"; //邦聊信息
	/**
	 * ERWEIMASTR and ERWEIMASTRS hold identical text; both end in "duoduoId=" for the appended id.
	 */
	public static final  String  ERWEIMASTR =  PICADRESS +"/mallmobile/download_mobile.jsp?duoduoId=";  //获取二维码
	public static final  String  ERWEIMASTRS =  PICADRESS +"/mallmobile/download_mobile.jsp?duoduoId=";  //获取二维码 清算适用
	
	public static final  String  DUIXIANDYB = PICADRESS +"/mallmobile/new/my_index_mobile.jsp?action=abiduixian";//兑现邦友
	/**
	 * Identical text to REGISTERPHONEKEY above.
	 */
	public static final  String  FINDPHONESTATE = PICADRESS +"/mallmobile/new/register_vip_new_mobile.jsp?action=checkSendMobile";//发送手机找回密码			

	/**
	 * This field, GETDATAROOMURL and GETTIJIAOURL all resolve to the same bare page, so the
	 * caller's own parameters decide which operation runs.
	 */
	public static final  String  GETSEARCHURL = PICADRESS +"/mallmobile/new/dyb_look_mobile.jsp";//获取搜索话题
	public static final  String  GETDATAROOMURL = PICADRESS +"/mallmobile/new/dyb_look_mobile.jsp";//获取搜索话题 
	
	public static final  String  GETTIJIAOURL = PICADRESS +"/mallmobile/new/dyb_look_mobile.jsp";//提交搜索话题
	
	/**
	 * Points outside the mallmobile path, into a help folder.
	 */
	public static final  String  FINDPASS = PICADRESS +"/foot/help/find-s.jsp";//新找回密码
	/**
	 * Uses the registration page, while FINDPASSWORD2 on the next line uses the basic page in the
	 * new folder.
	 */
	public static final  String  FINDPASSWORD = PICADRESS +"/mallmobile/new/register_vip_new_mobile.jsp?action=updatePwd";//更改新密码
	public static final  String  FINDPASSWORD2 = PICADRESS +"/mallmobile/new/basic_mobile.jsp?action=updatePwd2";//更改二级密码
	/**
	 * Points into a separate folder outside mallmobile.
	 */
	public static final  String  FINDPASS2 = PICADRESS +"/3gBuyer/secondfind.jsp";//找回二级密码获取手机快速登录二级密码

	

	/**
	 * New-folder page, while the other fields in this group use the older-folder page of the same
	 * name.
	 */
	public static final  String  DYABESTR = PICADRESS +"/mallmobile/new/my_index_mobile.jsp?action=abe";  //我的好友 2级
	public static final  String  DYABC = PICADRESS +"/mallmobile/my_index_mobile.jsp?action=a"; //我的（第一个页面信息）-邦友
	public static final  String  DYEBC = PICADRESS +"/mallmobile/my_index_mobile.jsp?action=e"; //我的（第一个页面信息）-邦币
	/**
	 * Ends in "action=", so the caller appends the action name itself, such as EBCXSTR + "a".
	 */
	public static final  String  EBCXSTR = PICADRESS +"/mallmobile/my_index_mobile.jsp?action="; //我的信息查询，后接action
	public static final  String  DYGWQC = PICADRESS +"/mallmobile/my_index_mobile.jsp?action=coupon"; //购物券信息
	public static final  String  DYGWQLIST = PICADRESS +"/mallmobile/my_index_mobile.jsp?action=coupon_list"; //购物券信息
	/**
	 * ABISEARCH and DYBB hold identical text, a bare page for caller-built queries.
	 */
	public static final  String  ABISEARCH = PICADRESS +"/mallmobile/my_index_mobile.jsp"; //我的（第一个页面クリック）
	public static final  String  DYBB = PICADRESS +"/mallmobile/my_index_mobile.jsp"; //我的
	/**
	 * The "_list" action pairs with the plain "b" action of DYBBC below.
	 */
	public static final  String  BBISEARCH = PICADRESS +"/mallmobile/my_index_mobile.jsp?action=b_list"; //我的（邦猴クリック）
	public static final  String DYBBC = PICADRESS +"/mallmobile/my_index_mobile.jsp?action=b"; //我的（邦猴信息）
	
	/**
	 * Identical text to COMSENDEBI.
	 */
	public static final  String  DYBBRECHARGEBBI = PICADRESS +"/mallmobile/new/dybadmin_mobile.jsp"; //我的邦猴充值
	/**
	 * Spells out its host instead of using PICADRESS, so editing PICADRESS does not change it.
	 */
	public static final  String  APKURL = "http://www.mall-portal.example//mallmobile/new/genapk_mobile.jsp"; //生成APK

	/**
	 * Uses a different host, written out in full, and an .htm page; it does not follow either
	 * root.
	 */
	public static final  String  WXPAYURL = "http://m.mall-portal.example/payer/weixinpay.htm"; //微信报支付
	/**
	 * PAYDYBURL and PAYEBURL share one page and differ only in the action.
	 */
	public static final  String  PAYDYBURL = PICADRESS +"/mallmobile/new/pay_YiYuan_mobile.jsp?action=abpdyb"; // 邦币充值

	public static final  String  PAYEBURL = PICADRESS +"/mallmobile/new/pay_YiYuan_mobile.jsp?action=ePay"; // 邦币充值
	/**
	 * Uses a different page from the two above, with the same action name as PAYDYBURL.
	 */
	public static final  String  ZHIJIESTR = PICADRESS +"/mallmobile/new/pay_abpdyb_mobile.jsp?action=abpdyb"; // 邦币直接支付快钱

	/**
	 * Same page as BSJSYSTR, with a different fixed action.
	 */
	public static final  String  BSJLUNBO = PICADRESS +"/mallmobile/new/dyb_mobile.jsp?action=index_dyb";
	/**
	 * Host written out in full, so it does not follow PICADRESS.
	 */
	public static final  String  DYMSUMURL = "http://www.mall-portal.example/dyb/duoduoid_cname.jsp?action=check"; //检测多多号格式
	/**
	 * Identical text to SHOPTEXTSTR.
	 */
	public static final  String  BSJHJSJSTR = PICADRESS +"/mallmobile/new/dyb_mobile.jsp?action=mydyb&single=my&duoduoId="; //宝贝说简介服务项目

	/**
	 * The product-centre fields down to BSJHJZZYXSTR share one older-folder query with
	 * single=product_type. Each fixes its own product_type number, and the caller appends the user
	 * id after the trailing "duoduoId=".
	 */
	public static final  String  BSJHJZCSTR = PICADRESS +"/mallmobile/dyb_mobile.jsp?action=mydyb&single=product_type&product_type=819&duoduoId="; //宝贝说产品中心 住/宿
	
	public static final  String  BSJHJNYMKSTR = PICADRESS +"/mallmobile/dyb_mobile.jsp?action=mydyb&single=product_type&product_type=810&duoduoId="; //宝贝说产品中心 餐/饮
	
	public static final  String  BSJHJHFCSSTR = PICADRESS +"/mallmobile/dyb_mobile.jsp?action=mydyb&single=product_type&product_type=808&duoduoId="; //宝贝说产品中心 温泉/洗/浴
	
	public static final  String  BSJHJXZSTR = PICADRESS +"/mallmobile/dyb_mobile.jsp?action=mydyb&single=product_type&product_type=824&duoduoId="; //宝贝说产品中心 写真
	
	/**
	 * Same product_type as BSJHJZCSTR, with a fixed page pair added before the user id.
	 */
	public static final  String  BSJHJPROSTR = PICADRESS +"/mallmobile/dyb_mobile.jsp?action=mydyb&single=product_type&product_type=819&page=3&duoduoId="; //宝贝说产品
	
	public static final  String  BSJHJLTSTR = PICADRESS +"/mallmobile/dyb_mobile.jsp?action=mydyb&single=product_type&product_type=825&duoduoId="; //宝贝说产品中心 旅/拓旅游/拓
	
	public static final  String  BSJHJYPZSTR = PICADRESS +"/mallmobile/dyb_mobile.jsp?action=mydyb&single=product_type&product_type=820&duoduoId="; //宝贝说产品中心 艺品/赏

	/**
	 * Has the same product_type as BSJHJRYTPSTR, so the two fields resolve to identical text.
	 */
	public static final  String  BSJHJSHCCSTR = PICADRESS +"/mallmobile/dyb_mobile.jsp?action=mydyb&single=product_type&product_type=821&duoduoId="; //宝贝说产品中心 生活超市

	
	public static final  String  BSJHJWWSSTR = PICADRESS +"/mallmobile/dyb_mobile.jsp?action=mydyb&single=product_type&product_type=805&duoduoId="; //宝贝说产品中心 外卖
	
	public static final  String  BSJHJLPZXSTR = PICADRESS +"/mallmobile/dyb_mobile.jsp?action=mydyb&single=product_type&product_type=815&duoduoId="; //宝贝说产品中心 里屏住宿
	
	public static final  String  BSJHJCQXSSTR = PICADRESS +"/mallmobile/dyb_mobile.jsp?action=mydyb&single=product_type&product_type=806&duoduoId="; //宝贝说产品中心 车/区旅/游

	public static final  String  BSJHJCSLWSTR = PICADRESS +"/mallmobile/dyb_mobile.jsp?action=mydyb&single=product_type&product_type=809&duoduoId="; //宝贝说产品中心 车/试乘/服务

	public static final  String  BSJHJCXRWSTR = PICADRESS +"/mallmobile/dyb_mobile.jsp?action=mydyb&single=product_type&product_type=813&duoduoId="; //宝贝说产品中心 车/险/服务

	/**
	 * Breaks the group pattern: new folder and single=introduce, with no product_type.
	 */
	public static final  String  BSJHJJJSTR = PICADRESS +"/mallmobile/new/dyb_mobile.jsp?action=mydyb&single=introduce&duoduoId="; //宝贝说产品中心 简/介

	
	/**
	 * Follows the group pattern: fixed product_type, user id appended last.
	 */
	public static final  String  BSJHJJMXCSTR = PICADRESS +"/mallmobile/dyb_mobile.jsp?action=mydyb&single=product_type&product_type=811&duoduoId="; //宝贝说产品中心 家/固/定消/费

	public static final  String  BSJHJRYTPSTR = PICADRESS +"/mallmobile/dyb_mobile.jsp?action=mydyb&single=product_type&product_type=821&duoduoId="; //宝贝说产品中心 日/用特/品

	public static final  String  BSJHJJPWSSTR = PICADRESS +"/mallmobile/dyb_mobile.jsp?action=mydyb&single=product_type&product_type=814&duoduoId="; //宝贝说产品中心 票/务预/定
	
	public static final  String  BSJHJWZZRSSTR = PICADRESS +"/mallmobile/dyb_mobile.jsp?action=mydyb&single=product_type&product_type=812&duoduoId="; //宝贝说产品中心 微/值预/收
	
	public static final  String  BSJHJWGFDTR = PICADRESS +"/mallmobile/dyb_mobile.jsp?action=mydyb&single=product_type&product_type=817&duoduoId="; //宝贝说产品中心 微/购/房/定/台
	
	/**
	 * Same pattern; only the product_type number differs from its neighbours.
	 */
	public static final  String  BSJHJLZFSTR = PICADRESS +"/mallmobile/dyb_mobile.jsp?action=mydyb&single=product_type&product_type=829&duoduoId="; //宝贝说产品中心 里云住/房预/收

	public static final  String  BSJHJSFFSSTR = PICADRESS +"/mallmobile/dyb_mobile.jsp?action=mydyb&single=product_type&product_type=826&duoduoId="; //宝贝说产品中心 水费/费水

	public static final  String  BSJHJYSLTSTR = PICADRESS +"/mallmobile/dyb_mobile.jsp?action=mydyb&single=product_type&product_type=807&duoduoId="; //宝贝说产品中心 医/视旅/体检
	
	public static final  String  BSJHJDDXYTR = PICADRESS +"/mallmobile/dyb_mobile.jsp?action=mydyb&single=product_type&product_type=816&duoduoId="; //宝贝说产品中心 多/旅/游/项运
	
	/**
	 * Same pattern; only the product_type number differs from its neighbours.
	 */
	public static final  String  BSJHJJXMSSTR = PICADRESS +"/mallmobile/dyb_mobile.jsp?action=mydyb&single=product_type&product_type=822&duoduoId="; //宝贝说产品中心 822类
	
	public static final  String  BSJHJZZRSSTR = PICADRESS +"/mallmobile/dyb_mobile.jsp?action=mydyb&single=product_type&product_type=823&duoduoId="; //宝贝说产品中心 租/私车/自驾
	
	/**
	 * Last field of the product-centre group, still ending in "duoduoId=".
	 */
	public static final  String  BSJHJZZYXSTR = PICADRESS +"/mallmobile/dyb_mobile.jsp?action=mydyb&single=product_type&product_type=827&duoduoId="; //宝贝说产品中心 租/游艇/冲湖

	/**
	 * Admin page in the new folder with a fixed action.
	 */
	public static final  String  BSJSEBT = PICADRESS +"/mallmobile/new/dybadmin_mobile.jsp?action=e_pass"; //邦币安全验证

	/**
	 * Same action as ESTR; BSJSEB reaches the older folder and ESTR the new one.
	 */
	public static final  String  BSJSEB = PICADRESS +"/mallmobile/dybadmin_mobile.jsp?action=e_count"; //转账验证
	public static final  String  ESTR = PICADRESS +"/mallmobile/new/dybadmin_mobile.jsp?action=e_count"; //转账验证
	/**
	 * Same action as BSJSUSERN; this one reaches the older folder and BSJSUSERN the new one.
	 */
	public static final  String  BSJSUSER = PICADRESS +"/mallmobile/dybadmin_mobile.jsp?action=e_duoduoId"; //转账用户验证
	public static final  String  BSJSUSERN = PICADRESS +"/mallmobile/new/dybadmin_mobile.jsp?action=e_duoduoId"; //转账用户验证

	/**
	 * BSJSENDEJF and BSJSEND share the admin page and differ only in the action.
	 */
	public static final  String  BSJSENDEJF = PICADRESS +"/mallmobile/new/dybadmin_mobile.jsp?action=songejifen"; //转账邦豆
	public static final  String  BSJSEND = PICADRESS +"/mallmobile/new/dybadmin_mobile.jsp?action=songlpqa"; //转账邦币
	
	/**
	 * Fixed action on the new-folder page; the caller adds any further pairs with "&".
	 */
	public static final  String  BSJTYPES = PICADRESS +"/mallmobile/new/dyb_mobile.jsp?action=induty";	//新版本邦聊行业列表
	
	/**
	 * Fixed action on the food-order page.
	 */
	public static final  String  BSJYUEDING = PICADRESS +"/mallmobile/new/foodorder_mobile.jsp?action=YYDD";	//约会活动 约在约到
	

	/**
	 * Shares the admin page with NOCARDSAVEEBINAMESTR, which fixes a different action.
	 */
	public static final  String NOCARDSAVEEBISTR = PICADRESS +"/mallmobile/new/dybadmin_mobile.jsp?action=checkNoCard";//根据卡号验证充值得邦币和充值时邦币验证
	public static final  String NOCARDSAVEEBINAMESTR = PICADRESS +"/mallmobile/new/dybadmin_mobile.jsp?action=noCard";//根据卡号得类型和充值方式


	/**
	 * Bare message page, so the caller sends all parameters itself.
	 */
	public static final  String RETROACTIONSTR = PICADRESS+"/mallmobile/new/message_mobile.jsp"; //邮件  
	public static final  String CALLURL = PICADRESS+"/mallmobile/new/foodorder_mobile.jsp?action=Call"; //来号在等  
	/**
	 * Identical text to RECORDDING.
	 */
	public static final  String FOODSEARCH = PICADRESS+"/mallmobile/new/dyb_mobile.jsp"; //等到系统  
	public static final  String FOODSYSROOMLIST = PICADRESS+"/mallmobile/new/foodorder_mobile.jsp?action=getRoomList"; //等到系统获得房间列表  
	public static final  String FOODSYSKAITAI = PICADRESS+"/mallmobile/new/foodorder_mobile.jsp?action=KaiTai"; //等到系统开台  
	public static final  String FOODSYSDIANCAIORDER = PICADRESS+"/mallmobile/new/foodorder_mobile.jsp?action=AddOrder"; //等到系统下单  
	/**
	 * Room-list query with no user id and no trailing key; the caller adds any parameters with
	 * "&".
	 */
	public static final  String FOODROOMYD = PICADRESS+"/mallmobile/dyb_mobile.jsp?action=mydyb&single=roomList"; //预订订单房间列表  
	/**
	 * XIAOSTR, MIDDLESTR, BIGSTR and SPECIALSTR differ only in the fixed roomCapacity, 1 through
	 * 4, and each ends in "duoduoId=". For example, BIGSTR + "7" asks for capacity 3 rooms for id
	 * 7.
	 */
	public static final  String XIAOSTR = PICADRESS+"/mallmobile/dyb_mobile.jsp?action=mydyb&single=roomList&roomCapacity=1&duoduoId="; //房间列表 容量1
	public static final  String MIDDLESTR = PICADRESS+"/mallmobile/dyb_mobile.jsp?action=mydyb&single=roomList&roomCapacity=2&duoduoId="; //房间列表 容量2
	public static final  String BIGSTR = PICADRESS+"/mallmobile/dyb_mobile.jsp?action=mydyb&single=roomList&roomCapacity=3&duoduoId="; //房间列表 容量3
	public static final  String SPECIALSTR = PICADRESS+"/mallmobile/dyb_mobile.jsp?action=mydyb&single=roomList&roomCapacity=4&duoduoId="; //房间列表 容量4
	/**
	 * New-folder page with a fixed single value; parameters follow with "&".
	 */
	public static final  String YUDINGSTR = PICADRESS+"/mallmobile/new/dyb_mobile.jsp?action=mydyb&single=createRoom"; //创建预订房间

	/**
	 * The food-order fields from here to BSJCODEME share one page and differ only in the fixed
	 * action.
	 */
	public static final  String FOODSYSDIANCAIORDERLIST = PICADRESS+"/mallmobile/new/foodorder_mobile.jsp?action=getRoomMsg"; //等到系统获得房间订单列表  
	public static final  String FOODBILLOFFLINEPAY = PICADRESS+"/mallmobile/new/foodorder_mobile.jsp?action=OffLinePay"; //线下支付不销单  
	public static final  String FOODBILLBANK = PICADRESS+"/mallmobile/new/foodorder_mobile.jsp?action=PayToShopPending"; //服务器生成订单号  
	/**
	 * Written-out host and an .htm page, independent of PICADRESS.
	 */
	public static final  String FOODBILLWXBANK = "http://m.mall-portal.example/payer/weixinpayFoodOrder.htm"; //微信报提交  
	public static final  String FOODUSEING = PICADRESS+"/mallmobile/new/foodorder_mobile.jsp?action=getMyJinXingZhongList"; //进行中的订单列表，评论，修改请求 
	public static final  String FOODDELROOM = PICADRESS+"/mallmobile/new/foodorder_mobile.jsp?action=DelBookRoom"; //删除订单
	public static final  String FOODCLEARROOM = PICADRESS+"/mallmobile/new/foodorder_mobile.jsp?action=ClearRoom"; //清台
	public static final  String FOODCHANGEROOM = PICADRESS+"/mallmobile/new/foodorder_mobile.jsp?action=ChangeRoom"; //切台
	/**
	 * Differs from FOODORDERCURDNEW only by the "_New" suffix on the action value.
	 */
	public static final  String FOODORDERCURD = PICADRESS+"/mallmobile/new/foodorder_mobile.jsp?action=UpdateOrder"; //订单数据的修改请求，增加减少等
	public static final  String FOODORDERCURDNEW = PICADRESS+"/mallmobile/new/foodorder_mobile.jsp?action=UpdateOrder_New"; //订单数据的修改请求，增加减少等
	
	public static final  String FOODYDROOM = PICADRESS+"/mallmobile/new/foodorder_mobile.jsp?action=AddBookRoom"; //订单房台预订
	/**
	 * Identical text to BSJFOODPAYNONLINE further down.
	 */
	public static final  String FOODONLINEJS = PICADRESS+"/mallmobile/new/foodorder_mobile.jsp?action=OrderPay"; //订单在线支付
	public static final  String PERSONYD = PICADRESS+"/mallmobile/new/foodorder_mobile.jsp?action=getMyBookList"; //我的预订列表
	
	public static final  String FOODKEYCHECK = PICADRESS+"/mallmobile/new/foodorder_mobile.jsp?action=YZM"; //验证码
	public static final  String BSJFOODPRINT = PICADRESS+"/mallmobile/new/foodorder_mobile.jsp?action=ReqPrint"; //餐饮系统打印点菜单
	/**
	 * Bare food-order page, identical text to INVOICE; the caller supplies the action.
	 */
	public static final  String BSJFOODSEARCH1 = PICADRESS+"/mallmobile/new/foodorder_mobile.jsp"; //餐饮系统
	public static final  String BSJFOODAREATIME = PICADRESS+"/mallmobile/new/foodorder_mobile.jsp?action=getMealTime"; //用餐时间
	public static final  String BSJFOODATTR = PICADRESS+"/mallmobile/new/foodorder_mobile.jsp?action=getAttach"; //菜品附加属性
	public static final  String BSJFOODJDCEDIT = PICADRESS+"/mallmobile/new/foodorder_mobile.jsp?action=updateCustomPro"; //修改自定义菜品
	public static final  String BSJFOODCZKYE = PICADRESS+"/mallmobile/new/foodorder_mobile.jsp?action=getCzRemainByddId"; //充值卡余额
	public static final  String BSJFOODPAYCZK = PICADRESS+"/mallmobile/new/foodorder_mobile.jsp?action=CzPayByPass"; //充值卡密码支付
	public static final  String BSJFOODPAYSM = PICADRESS+"/mallmobile/new/foodorder_mobile.jsp?action=CzPayByEWM"; //充值卡扫码支付
	/**
	 * Identical text to FOODONLINEJS.
	 */
	public static final  String BSJFOODPAYNONLINE = PICADRESS+"/mallmobile/new/foodorder_mobile.jsp?action=OrderPay"; //订单支付
	public static final  String BSJCODEME = PICADRESS+"/mallmobile/new/foodorder_mobile.jsp?action=getCZPayEWM"; //充值支付二维码
	/**
	 * Written-out host, independent of both roots.
	 */
	public static final  String BSJFOODZDWX = "http://m.mall-portal.example/payer/weixinpayFoodOrderByApp.htm"; //餐饮订单微信支付
	
	/**
	 * Identical text to BSJFOODSEARCH1.
	 */
	public static final  String INVOICE = PICADRESS+"/mallmobile/new/foodorder_mobile.jsp"; //发票处理相关
	/**
	 * The list fields in this group share the new-folder page and differ only in the action.
	 */
	public static final  String DYBBLIST = PICADRESS+"/mallmobile/new/my_index_mobile.jsp?action=b_list"; //获取邦猴信息列表
	public static final  String DYABLIST = PICADRESS+"/mallmobile/new/my_index_mobile.jsp?action=a_list"; //获取邦友信息列表
	public static final  String DYEBLIST = PICADRESS+"/mallmobile/new/my_index_mobile.jsp?action=e_list"; //获取邦币信息列表
	/**
	 * Bare page; the caller passes the action that chooses between saving and cancelling.
	 */
	public static final  String FAVORITEOPTION = PICADRESS+"/mallmobile/new/favorite_mobile.jsp"; //获取收藏或取消
	public static final  String FAVORITEOPTIONLIST = PICADRESS+"/mallmobile/new/favorite_mobile.jsp?action=addMyFavoriteBatch"; //获取收藏或批量新增
	public static final  String FAVORITEISSAVE = PICADRESS+"/mallmobile/new/favorite_mobile.jsp?action=isMyFavorite"; //是否已收藏

	/**
	 * MyProFavorite and MyShopFavorite share the favourites page and differ only in the action.
	 */
	public static final  String MyProFavorite = PICADRESS+"/mallmobile/new/favorite_mobile.jsp?action=getMyProFavorite"; //我的收藏产品
	public static final  String MyShopFavorite = PICADRESS+"/mallmobile/new/favorite_mobile.jsp?action=getMyShopFavorite"; //我的收藏店铺
	
	/**
	 * The business fields in this group share one page and differ only in the action.
	 */
	public static final  String PERSONEXPANDAGENT = PICADRESS+"/mallmobile/new/mybusiness_mobile.jsp?action=myagent"; // 我的代理
	public static final  String PERSONEXPANDSUPP = PICADRESS+"/mallmobile/new/mybusiness_mobile.jsp?action=mysupplier"; // 我的供应商
	public static final  String PERSONEXPANDDEALER = PICADRESS+"/mallmobile/new/mybusiness_mobile.jsp?action=myjxs"; // 我的经销商
	public static final  String PERSONEXPANDBSJ = PICADRESS+"/mallmobile/new/mybusiness_mobile.jsp?action=mybsj"; // 我的宝贝说

	/**
	 * The password fields in this group sit in the older folder and differ only in the action;
	 * MIMA2REGIST repeats PWD2REGIST.
	 */
	public static final  String MIMA2LOGIN =  PICADRESS+"/mallmobile/basic_mobile.jsp?action=checkPassword2"; 
	public static final  String MIMA2REGIST =  PICADRESS+"/mallmobile/basic_mobile.jsp?action=setPassword2"; 
	public static final  String MIMAEDIT2 =  PICADRESS+"/mallmobile/basic_mobile.jsp?action=updatePassword2"; 
	
	/**
	 * The "By2Did" actions on the next two lines pair with these "ByDid" actions on the same page.
	 */
	public static final  String MECZ =  PICADRESS+"/mallmobile/new/foodorder_mobile.jsp?action=getMemberCzListByDid"; 
	public static final  String MEGZ =  PICADRESS+"/mallmobile/new/foodorder_mobile.jsp?action=getMemberCreditListByDid"; 
	public static final  String MECZDIR =  PICADRESS+"/mallmobile/new/foodorder_mobile.jsp?action=getMemberCzListBy2Did"; 
	public static final  String MEGZDIR =  PICADRESS+"/mallmobile/new/foodorder_mobile.jsp?action=getMemberCreditListBy2Did"; 
	/**
	 * Fixed action on the pending-pay page; MEERWMURLWX below is written out on another host.
	 */
	public static final  String MEERWMURL =  PICADRESS+"/mallmobile/new/shopPendingPay_mobile.jsp?action=genbarcode"; 
	public static final  String MEERWMURLWX =  "http://m.mall-portal.example/payer/weixinpayShopPending.htm"; 
//	分销部分
	public static final  String  SANJILIST =  PICADRESS +"/mallmobile/new/distribution_mobile.jsp?action=getMyXiaXianList"; //我的下线
	/**
	 * Shares its page with the distribution fields around it; only the action differs.
	 */
	public static final  String  SANJICONLIST =  PICADRESS +"/mallmobile/new/distribution_mobile.jsp?action=getConsumeList"; //多级消费
	public static final  String  SANJIDIRLIST =  PICADRESS +"/mallmobile/new/distribution_mobile.jsp?action=getAwardDetailList"; //多级邦查消费得邦币
	/**
	 * Ends in "OrderId=", so the caller appends the order id.
	 */
	public static final  String  SJREWDIR =  PICADRESS +"/mallmobile/new/distribution_mobile.jsp?action=getConsumeByOrderId&OrderId="; //查看分得邦币
	//加积分部分
	public static final  String  MESCORE =  PICADRESS +"/mallmobile/score_mobile.jsp?action=score"; //加积分
	//搬利红包
	public static final  String  GRAPGIFTMONEYURL =  PICADRESS +"/mallmobile/new/yiyuan_mobile.jsp?action=GrapGiftMoney"; //抢现金
	/**
	 * Uses a separate page from GRAPGIFTMONEYURL, the one with the "_e" suffix.
	 */
	public static final  String  GRAPGIFTMONEYEURL =  PICADRESS +"/mallmobile/new/yiyuan_e_mobile.jsp?action=GrapGiftEjf"; //抢邦豆
	/**
	 * MEREDPACKURL and REDPACKDIRURL share the page and differ only in the action.
	 */
	public static final  String  MEREDPACKURL =  PICADRESS +"/mallmobile/new/yiyuan_mobile.jsp?action=getMyRp"; //我的红包
	public static final  String  REDPACKDIRURL =  PICADRESS +"/mallmobile/new/yiyuan_mobile.jsp?action=getRpByDetail"; //红包详情

	
	/**
	 * Written-out host ending in "/", so a path is appended without adding a separator.
	 */
	public static final  String  JINGXUAN =  "http://m.mall-portal.example/sale/daogou/new/";  // 精选
	public static final  String  LOGISURL =  PICADRESS +"/mallmobile/new/logistics_info_mobile.jsp?action=getLogisticsInfo"; //物流
	/**
	 * Written-out host with an .html page, independent of both roots.
	 */
	public static final  String  ZHAOSHANGURL =  "http://m.mall-portal.example/ebi/league_wap.html"; //招商
	
	/**
	 * The ebi fields down to EBQJGYPSTR share one BASEURL query and differ only in the fixed type
	 * value.
	 */
	public static final  String  EBQJJRYSTR =  BASEURL +"/mallmobile/new/ebi_mobile.jsp?action=index&type=1"; //加入邦友
	public static final  String  EBQCLFSSTR =  BASEURL +"/mallmobile/new/ebi_mobile.jsp?action=index&type=10"; //查询方式
	public static final  String  EBQFCSHSTR =  BASEURL +"/mallmobile/new/ebi_mobile.jsp?action=index&type=3"; //发出收货
	public static final  String  EBQHFHZSTR =  BASEURL +"/mallmobile/new/ebi_mobile.jsp?action=index&type=4"; //如何发展合作商
	public static final  String  EBQSBSTR =  BASEURL +"/mallmobile/new/ebi_mobile.jsp?action=index&type=5"; //如何不受客户骗
	public static final  String  EBQYSJSTR =  BASEURL +"/mallmobile/new/ebi_mobile.jsp?action=index&type=6"; //运输及时同城送货
	public static final  String  EBQJSTR =  BASEURL +"/mallmobile/new/ebi_mobile.jsp?action=index&type=7"; //结算周期
	public static final  String  EBQQCYPSTR =  BASEURL +"/mallmobile/new/ebi_mobile.jsp?action=index&type=16"; //去差异配送
	public static final  String  EBQBJSPSTR =  BASEURL +"/mallmobile/new/ebi_mobile.jsp?action=index&type=8"; //便捷商品选取
	public static final  String  EBQJGYPSTR =  BASEURL +"/mallmobile/new/ebi_mobile.jsp?action=index&type=9"; //价格优配设
	/**
	 * Shares its page with SHLBTSTR and the other index fields that follow; only the action and
	 * any fixed pairs differ.
	 */
	public static final  String  SCTITLE =  BASEURL +"/mallmobile/new/product_index_mobile.jsp?action=index_tj"; //首页生成分类
	/**
	 * Same action as SHLBTSTR, with a fixed position pair added.
	 */
	public static final  String  EBQLBTSTR =  BASEURL +"/mallmobile/new/product_index_mobile.jsp?action=index_ad&position=2EBI_AD"; //轮播图标
	public static final  String  EBQURLSTR =  BASEURL +"/mallmobile/new/ebi_mobile.jsp?action=index&perPage=20"; //轮播原生
	/**
	 * Identical text to YIYUANCODE.
	 */
	public static final  String  YYANNOUNCE =  BASEURL +"/mallmobile/new/yiyuan_mobile.jsp?action=getMyLotteryCodeList"; //中奖者名单
	/**
	 * This field, EBQJFCJ and EBQJYDQSTR fix the id of a prod_list query; SCFLXYSTR leaves it open
	 * with "id=".
	 */
	public static final  String  EBQSPYL =  BASEURL +"/mallmobile/new/product_index_mobile.jsp?action=prod_list&id=861"; //商品营利
	public static final  String  EBQJFCJ =  BASEURL +"/mallmobile/new/product_index_mobile.jsp?action=prod_list&id=857"; //加粉抽奖
	public static final  String  EBQJYDQSTR =  BASEURL +"/mallmobile/new/product_index_mobile.jsp?action=prod_list&id=855";
	
	public static final  String  SHLBTSTR =  BASEURL +"/mallmobile/new/product_index_mobile.jsp?action=index_ad"; //首页轮播图
	public static final  String  SCSPFLSTR =  BASEURL +"/mallmobile/new/product_index_mobile.jsp?action=index_f"; //首页商品分类
	/**
	 * Ends in "id=", so the caller appends the category id.
	 */
	public static final  String  SCFLXYSTR =  BASEURL +"/mallmobile/new/product_index_mobile.jsp?action=prod_list&id="; //商城分类下商品
	public static final  String  PINPAI =  BASEURL +"/mallmobile/new/product_index_mobile.jsp?action=index_lg"; // 品牌
	/**
	 * Older-folder page, unlike the new-folder index fields around it.
	 */
	public static final  String  SHJPSTR =  BASEURL +"/mallmobile/product_index_mobile.jsp?action=index_sp1"; //商城楼层商品
	public static final  String  YDCANCELURL =  BASEURL +"/mallmobile/new/foodorder_mobile.jsp?action=DelBookRoom_new"; //取消预订（邦虎）
	
	//美容项目
	public static final  String  PROJECTLIST =  BASEURL +"/mallmobile/new/meirong_mobile.jsp?action=getBeautyProduct";  
	/**
	 * The beauty fields in this group share one page; PROJECSTSUBNEW is the bare page, so the
	 * caller sends its own action.
	 */
	public static final  String  PROJECSTAFFTLIST =  BASEURL +"/mallmobile/new/meirong_mobile.jsp?action=getBeautyStaff";  
	public static final  String  PROJECSTSUB =  BASEURL +"/mallmobile/new/meirong_mobile.jsp?action=OrderSubmit";  
	public static final  String  PROJECSTSUBNEW =  BASEURL +"/mallmobile/new/meirong_mobile.jsp";  
	public static final  String  PROJECSTLISTSHOW =  BASEURL +"/mallmobile/new/meirong_mobile.jsp?action=getProjectReserveList";  
	/**
	 * Fixed upload action on its own page.
	 */
	public static final  String  UPMEIMG =  BASEURL +"/mallmobile/new/basic_mobile_uploadImg.jsp?action=uploadImg";  // 图片上传操作

	/**
	 * Written-out host, independent of both roots.
	 */
	public static final  String  YIYUANWXPAY =  "http://m.mall-portal.example/payer/weixinpayYiYuan.htm"; // 微信支付

	/**
	 * Ends in "id=", so the caller appends the shop id.
	 */
	public static final  String SHOPC =  BASEURL +"/mallmobile/ProductListByShopid_mobile.jsp?id=";  // 商家首页

	public static final  String QQKEFU =  BASEURL +"/mallmobile/new/shop_mobile.jsp?action=getQQService";  //QQ列表
	
	// 夺宝
	public static final  String YIYUANURL =  BASEURL +"/mallmobile/new/yiyuan_mobile.jsp?action=getYiYuanProductList";// 活动首页
	/**
	 * The "_e" page counterpart of YIYUANURL; the same pairing repeats through the group below.
	 */
	public static final  String YIYUANEURL =  BASEURL +"/mallmobile/new/yiyuan_e_mobile.jsp?action=getYiYuanEProductList";// 活动首页
	
	/**
	 * Uses a Detail action, while its "_e" partner uses a DetailList action.
	 */
	public static final  String YIYUANPROURL =  BASEURL +"/mallmobile/new/yiyuan_mobile.jsp?action=getYiYuanDetail";// 活动详情
	public static final  String YIYUANEPROURL =  BASEURL +"/mallmobile/new/yiyuan_e_mobile.jsp?action=getYiYuanEDetailList";// 活动详情
	
	/**
	 * Identical text to YYANNOUNCE.
	 */
	public static final  String YIYUANCODE =  BASEURL +"/mallmobile/new/yiyuan_mobile.jsp?action=getMyLotteryCodeList";// 中奖码
	/**
	 * YIYUANUSERURL and YIYUANUSEERURL reach different pages, though their names differ by a
	 * single letter.
	 */
	public static final  String YIYUANUSERURL =  BASEURL +"/mallmobile/new/yiyuan_mobile.jsp?action=getYiYuanDetailList";// 往期一元列表
	public static final  String YIYUANUSEERURL =  BASEURL +"/mallmobile/new/yiyuan_e_mobile.jsp?action=getYiYuanEDetailList";// 往期一元列表
	
	public static final  String YIYUANWINURL =  BASEURL +"/mallmobile/new/yiyuan_mobile.jsp?action=getLotteryYiYuanList";// 中奖记录
	public static final  String YIYUANWINEURL =  BASEURL +"/mallmobile/new/yiyuan_e_mobile.jsp?action=getLotteryYiYuanEList";// 中奖记录
	
	public static final  String YYREDPANNURL =  BASEURL +"/mallmobile/new/yiyuan_mobile.jsp?action=getMyFinishYiYuan";// 抽奖结束时或自己已经抽过奖
	public static final  String YYREDPANNEURL =  BASEURL +"/mallmobile/new/yiyuan_e_mobile.jsp?action=getMyFinishYiYuanE";// 抽奖结束时或自己已经抽过奖
	
	public static final  String YIYUANRECORDURL =  BASEURL +"/mallmobile/new/yiyuan_mobile.jsp?action=getMyYiYuan";// 我的参与记录
	public static final  String YIYUANRECORDEURL =  BASEURL +"/mallmobile/new/yiyuan_e_mobile.jsp?action=getMyYiYuanE";// 我的参与记录
	
	/**
	 * Same page as TNSTR, with the ABPS pair already fixed.
	 */
	public static final  String YIYUANUPAY =  BASEURL +"/mallmobile/new/cart_tn_mobile.jsp?ABPS=yiyuan_duobao";// 一元没有跳支付中心生成订单
	
	/**
	 * Ends in "id=", so the caller appends the content id; ZIXNULIST is a bare list page.
	 */
	public static final  String ZIXNUC =  BASEURL +"/mallmobile/new/newcontent_mobile.jsp?id=";//内容
	public static final  String ZIXNULIST =  BASEURL +"/mallmobile/new/newlist_mobile.jsp";//列表
	
}
