/*
 * Holds constants shared across the app: the SMS verification type codes, the length of the
 * code-resend countdown, and the relative server paths for each request action. It also holds the
 * push and IM keys, plus paging defaults. Most paths end with a slash, but several do not, such as
 * the register, message, feedback and about-us paths. Callers must use each one exactly as
 * written. getNimAppkey picks one of two IM app keys based on the Env.IsDevelope flag. The page
 * size default is a String while the page number default is an int, so they are passed
 * differently.
 */
package net.melvelin.zkb.utils;

import net.melvelin.baselibrary.Env;

/**
 * Description: 请求Action
 */
public class Constants {
    //验证短信类型：注册
    public final static String SMS_TYPE_REGISTER = "0";
    //验证短信类型：重设密码
    public final static String SMS_TYPE_RESETPWD = "1";
    //重置验证码倒计时
    public final static int SMS_CODE_RESET_TIME = 60;
    
    //重设密码类型：正常重设
    public final static String RESETPWD_TYPE_NORMAL = "0";

    /**
     * 分页获取消息数据
     */
    public static final String REQ_ACTION_GET_MESSAGE_LIST = "/message/getMessage";

    /**
     * 更新消息状态
     */
    public static final String REQ_ACTION_MESSAGE_UPDATE_STATUS = "/message/updateStatus";

    /**
     * 删除消息请求地址
     */
    public static final String REQ_ACTION_MESSAGE_DELETE = "/message/delMessage";

    /**
     * 上传图片
     */
    public static final String REQ_ACTION_COMM_UPLOAD_IMAGE = "/upload/image/";
    /**
     * 首页Banner列表
     */
    public static final String REQ_ACTION_COMM_SYS_BANNERS = "/system/home/banner/list/";
    /**
     * 更新设备信息
     */
    public static final String REQ_ACTION_COMM_SYS_UPDATE_DEVICE = "/system/device/update/";

    /**
     * 发送验证码消息
     */
    public static final String REQ_ACTION_COMM_SYS_SEND_MESSAGE = "/system/verify/code/send/";

    /**
     * 查询区域信息列表
     */
    public static final String REQ_ACTION_COMM_REGIONS = "/system/region/list/";

    /**
     * 网易云信token请求
     */
    public static final String REQ_ACTION_NETEASE_IM_TOKEN = "/system/netease_im/token/";
    /**
     * 检查App版本升级
     */
    public static final String REQ_ACTION_COMM_SYS_APP_UPGRADE = "/system/app/upgrade/";

    /**
     * 登录
     */
    public static final String REQ_ACTION_LOGIN = "/manager/login/code/";

    /**
     * 注销
     */
    public static final String REQ_ACTION_LOGOUT = "/manager/logout/";

    /**
     * 获取个人用户信息
     */
    public static final String REQ_ACTION_MANAGER_INFO = "/manager/info/";

    /**
     * 更新个人用户信息
     */
    public static final String REQ_ACTION_MANAGER_INFO_UPDATE = "/manager/info/update/";

    /**
     * 工会基本信息
     */
    public static final String REQ_ACTION_CHAIN_DETAIL = "/chain/detail/";

    /**
     * 获取交易区域列表
     */
    public static final String REQ_ACTION_CHAIN_REGIONS = "/chain/config/region/list/";

    /**
     * 获取交易广场列表
     */
    public static final String REQ_ACTION_COMM_CHAIN_SQUARES = "/chain/config/square/list/";

    /**
     * 获取需求类别列表
     */
    public static final String REQ_ACTION_COMM_CHAIN_CATEGORIES = "/chain/config/demand/cat/list/";

    /**
     * 派单历史列表
     */
    public static final String REQ_ACTION_DEMAND_DISPATCH_HISTORY = "/demand/dispatch/list/";

    /**
     * 新增领域 入口
     */
    public static final String REQ_ACTION_CHAIN_ADD = "/chain/add/";

    /**
     * 更新领域信息
     */
    public static final String REQ_ACTION_CHAIN_UPDATE = "/chain/update/";

    /**
     * 小米推送AppId
     */
    public static final String XIAOMI_PUSH_APP_ID = "YOUR_XIAOMI_PUSH_APP_ID";
    
    /**
     * 小米推送AppKey
     */
    public static final String XIAOMI_PUSH_APP_KEY = "YOUR_XIAOMI_PUSH_APP_KEY";

    /**
     * 网易云信appkey（开发环境）
     */
    public static final String NIM_APPKEY_DEV = "YOUR_NIM_APPKEY_DEV";

    /**
     * 网易云信appkey（生产环境）
     */
    public static final String NIM_APPKEY_PROD = "YOUR_NIM_APPKEY_PROD";

    /**
     * 获取网易云信appkey
     */
    public static String getNimAppkey() {
        // Env.IsDevelope is read on every call, so the key that is returned follows the flag's
        // value at that moment: true gives the dev key and false gives the production key.
        if (Env.IsDevelope)
            return NIM_APPKEY_DEV;
        else
            return NIM_APPKEY_PROD;
    }

    /**
     * 更新交易广场列表
     */
    public static final String REQ_ACTION_CHAIN_UPDATE_SQUARES = "/chain/config/square/update/";

    /**
     * 更新经营区域
     */
    public static final String REQ_ACTION_CHAIN_UPDATE_REGION = "/chain/config/region/update/";

    /**
     * 更新需求类别
     */
    public static final String REQ_ACTION_CHAIN_UPDATE_CATEGORY = "/chain/config/demand/cat/update/";

    /**
     * 更新领域配置
     */
    public static final String REQ_ACTION_CHAIN_UPDATE_CONFIG = "/chain/config/update/";

    /**
     * 更新资质证明
     */
    public static final String REQ_ACTION_CHAIN_UPDATE_CERT = "/chain/update/cert/";

    /**
     * 注册
     */
    public static final String REQ_ACTION_REGISTER = "/user/register";
    
    /**
     * 派单详情
     */
    public static final String REQ_ACTION_DEMAND_DISPATCH_DETAIL = "/demand/dispatch/detail/";
    
    /**
     * 资讯列表
     */
    public static final String REQ_ACTION_FEED_LIST = "/feed/list/";
    
    /**
     * 资讯标记已读
     */
    public static final String REQ_ACTION_FEED_READ = "/feed/read/";
    
    /**
     * 资讯详情
     */
    public static final String REQ_ACTION_FEED_DETAIL = "/feed/detail/";

    /**
     * 投诉单列表
     */
    public static final String REQ_ACTION_ORDER_COMPLAINT_LIST = "/order/complain/list/";

    /**
     * 投诉提交
     */
    public static final String REQ_ACTION_ORDER_ADD_CMPLAIN = "/order/complain/add/";

    /**
     * 投诉类型 
     */
    public static final String REQ_ACTION_ORDER_GET_COMPLAN_TYPE = "/order/complain/types/";

    /**
     * 劳务订单创建 
     */
    public static final String REQ_ACTION_ORDER_CREATE = "/order/create/demand/";

    /**
     * 劳务订单支付 
     */
    public static final String REQ_ACTION_ORDER_PAY = "/order/pay/coin/";

    /**
     * 拉取派单
     */
    public static final String REQ_ACTION_DEMAND_DISPATCH_PULL = "/demand/dispatch/pull/";

    /**
     * 当前登陆账号的领域内所有劳务任务单列表
     */
    public static final String REQ_ACTION_ORDER_LIST = "/order/list/demand/";

    /**
     * 劳务任务单列表 -- 按客户id筛选
     */
    public static final String REQ_ACTION_ORDER_LIST_BY_USER = "/order/list/demand/by_customer/";

    /**
     * 劳务任务单详情 
     */
    public static final String REQ_ACTION_ORDER_DETAIL = "/order/detail/demand/";

    /**
     * 劳务任务单操作 
     */
    public static final String REQ_ACTION_DEMAND_DISPATCH_MARKDOWN = "/demand/dispatch/mark/";

    /**
     * 会员中心信息全集列表
     */
    public static final String REQ_ACTION_SHOP_LIST = "/shop/list/by_union/";

    /**
     * 会员中心明细信息
     */
    public static final String REQ_ACTION_SHOP_DETAIL = "/shop/detail/by_union/";

    /**
     * 会员中心-优惠券列表
     */
    public static final String REQ_ACTION_SHOP_COUPON_LIST = "/coupon/draw/list/";

    /**
     * 会员中心-优惠券明细
     */
    public static final String REQ_ACTION_SHOP_COUPON_DETAIL = "/coupon/draw/detail/";

    /**
     * 扫码得劵
     */
    public static final String REQ_ACTION_SHOP_COUPON_GET = "/coupon/draw/";

    /**
     * 资金账户信息
     */
    public static final String REQ_ACTION_WALLET_COIN_BALANCE = "/wallet/coin/balance/";

    /**
     * 资金明细列表
     */
    public static final String REQ_ACTION_WALLET_COIN_LIST = "/wallet/coin/list/";

    /**
     * 资金充值 -- 生成订单
     */
    public static final String REQ_ACTION_WALLET_COIN_CREATE = "/order/create/coin/";

    /**
     * 资金充值 -- 微信支付
     */
    public static final String REQ_ACTION_WALLET_COIN_PAY_WECHAT = "/order/pay/wechat/";

    /**
     * 添加意见/投诉反馈上传
     */
    public static final String REQ_ACTION_OTHERS_ADD_FEEDBACK = "/userfeedback/uploadfeedback";

    /**
     * 关于我们
     */
    public static final String REQ_ACTION_OTHERS_ABOUTUS = "/index/aboutus";

    /**
     * 默认page size
     */
    public static final String PAGE_SIZE_DEFAULT = "20";

    /**
     * 默认page no
     */
    public static final int PAGE_NUM_DEFAULT = 1;
}
