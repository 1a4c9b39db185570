/*
 * Runs an SMS purchase flow as a state machine held entirely in static fields, so only one
 * purchase can be in progress at a time. showPurchasePrompt picks an entry, works out how many
 * charged messages it needs, shows a dialog through MessageDialog and enters state 0. updateState
 * must then be called once per game tick: it reacts to keys, builds and sends the message in state
 * 1, and moves between the confirm (0), sending (1), free-wait (2), result (3), retry (4) and
 * partial (5) states, with -1 as idle. paintPrompt, called from the paint loop, draws either the
 * dialog or a sending label depending on the same state field.
 */
import com.qq.sms.SmsGateway;

import javax.microedition.lcdui.Graphics;

/**
 * SMS 计费管理器 —— 所有短信发送/计费/状态管理集中于此
 */
public final class SmsPurchaseManager {

    /**
     * Destination for charged messages. updateState overwrites it from the gateway's route in fee
     * modes 0 and 1, so this default is only sent when no route replaces it.
     */
    public static String smsNumber = "10600000";
    /**
     * Body of the charged message. In fee mode 0 it is reset to the route command before the
     * purchase details are appended, so details from one send do not pile up onto the next.
     */
    public static String smsCommand = "YOUR_SMS_COMMAND";
    /**
     * Divisor used to turn a price into a message count. With price 2 and this value 2 a purchase
     * needs 1 message, and a price of 6 would need 3. A zero here makes the promptMessages
     * initializer divide by zero when the class loads.
     */
    public static byte pricePerSms = 2;
    /**
     * Read in a static initializer, so GameController.midlet must already be set when this class
     * is first used; a null midlet makes class loading fail.
     */
    public static String gameUrl = GameController.midlet.getAppProperty("QQGameUrl");

    /**
     * When true, and skipRetry is still false, both the prompt and the send in state 1 take the
     * free-message path instead of the charged one.
     */
    public static boolean freeSmsEnabled = false;         // default: use charged SMS
    /**
     * Destination used only on the free-message path in state 1.
     */
    public static String secondarySmsNumber = "1060000000";
    /**
     * Body sent only on the free-message path.
     */
    public static String secondarySmsCommand = "YOUR_FREE_SMS_COMMAND";
    /**
     * Text added after a "|" character at the end of the charged prompt and of the
     * partial-progress dialog.
     */
    public static String messageSuffix = "";

    /**
     * Built once at class load from the midlet; only fee mode 1 uses it, to request a route per
     * purchase.
     */
    public static SmsGateway smsSender = new SmsGateway(GameController.midlet);

    /**
     * First field of the purchase details appended to the command in fee mode 0.
     */
    public static String serviceId = "142";
    /**
     * Second field of those purchase details, right after serviceId.
     */
    public static String channelCode = "002";

    // Per-purchase codes appended to the charged SMS command, indexed by purchase
    static String[] stageCodes = {
        "10", "12", "12", "06", "10", "10", "07", "09", "01", "04", "04", "04", "04", "04", "03", "03",
        "03", "03", "03", "03", "01"
    };

    // Values passed to smsSender.request, indexed by purchase
    static byte[] stageTypes = {
        2, 1, 1, 3, 2, 2, 2, 2,
        4, 1, 1, 1, 1, 1, 1, 1,
        1, 1, 1, 1, 4
    };

    /**
     * Set to true when the free-message wait in state 2 times out, which turns off the free path
     * for every later prompt; this class never sets it back to false.
     */
    public static boolean skipRetry = false;

    /**
     * Current step of the flow: -1 idle, 0 awaiting confirmation, 1 sending, 2 waiting after a
     * free message, 3 showing the result, 4 retry prompt after a failed send, 5 waiting to send
     * the next of several messages.
     */
    public static int state = -1;
    /**
     * Number of updateState calls since the last state change; every transition resets it to 0,
     * and states 1 and 2 use it as a delay.
     */
    public static int stateTicks = 0;
    /**
     * Index of the purchase being processed, used to read stageCodes, stageTypes, unitPrices and
     * promptMessages; -1 means none. It must hold a valid index whenever state is 1, or the array
     * reads there fail.
     */
    public static int selectedIndex = -1;

    /**
     * Running total of charged messages sent successfully; only incremented, never reset here, and
     * being a byte it wraps to -128 after 127.
     */
    public static byte successCount = 0;
    /**
     * Messages already sent toward the current purchase. It is cleared on completion but not when
     * the player backs out, so a later prompt counts them, even for a different purchase index.
     */
    public static byte partialSentCount = 0;
    /**
     * Messages needed for the selected purchase; only the charged branch of showPurchasePrompt
     * recomputes it, so the free branch leaves the earlier value in place.
     */
    public static byte requiredSmsCount = 1;

    // Price of each purchase
    public static final byte[] unitPrices = {
        2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
        2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2
    };

    // Purchase prompt messages, indexed by purchase
    public static final String[] promptMessages = {
        new StringBuffer().append("\u60f3\u8ba9\u81ea\u5df1\u7684\u6280\u80fd\u6811\u65e0\u6bd4\u5f3a\u5927\u5417?\u4ec5\u9700\u652f\u4ed8\u4fe1\u606f\u8d39")
            .append(unitPrices[0]).append("\u5143\uff0c\u53d1\u9001")
            .append(unitPrices[0] / pricePerSms).append("\u6761\u77ed\u4fe1\uff0c")
            .append(SmsPurchaseManager.pricePerSms).append("\u5143/\u6761(\u4e0d\u542b\u901a\u4fe1\u8d39)\uff0c\u5c31\u53ef\u589e\u52a05\u70b9\u6280\u80fd\u70b9\u7ed9\u60a8\u81ea\u7531\u5206\u914d\uff0c\u540c\u65f6\u5c06\u8d60\u9001\u60a84\u5f20\u6e38\u620f\u70b9\u5238,\u662f\u5426\u53d1\u9001?\uff08share.example\u7834\u89e3\u5206\u4eab\uff09").toString(),
        new StringBuffer().append("\u60f3\u7acb\u523b\u83b7\u5f97\u8d85\u5927\u7684\u6b66\u5668\u5305\u88f9\u4e48?\u4ec5\u9700\u652f\u4ed8\u4fe1\u606f\u8d39")
            .append(unitPrices[0]).append("\u5143\uff0c\u53d1\u9001")
            .append(unitPrices[0] / pricePerSms).append("\u6761\u77ed\u4fe1\uff0c")
            .append(SmsPurchaseManager.pricePerSms).append("\u5143/\u6761(\u4e0d\u542b\u901a\u4fe1\u8d39)\uff0c\u6269\u5927\u6210\u53ef\u4ee5\u5bb9\u7eb330\u4ef6\u88c5\u5907\u7684\u88c5\u5907\u5305\u88f9(\u672c\u529f\u80fd\u53ea\u9700\u5f00\u901a\u4e00\u6b21,\u6c38\u4e45\u751f\u6548,\u5305\u62ec\u91cd\u65b0\u5f00\u59cb\u6e38\u620f)\uff0c\u540c\u65f6\u5c06\u8d60\u9001\u60a84\u5f20\u6e38\u620f\u70b9\u5238,\u662f\u5426\u53d1\u9001?\uff08share.example\u7834\u89e3\u5206\u4eab\uff09").toString(),
        new StringBuffer().append("\u60f3\u7acb\u523b\u83b7\u5f97\u8d85\u5927\u7684\u9053\u5177\u5305\u88f9\u4e48?\u4ec5\u9700\u652f\u4ed8\u4fe1\u606f\u8d39")
            .append(unitPrices[0]).append("\u5143\uff0c\u53d1\u9001")
            .append(unitPrices[0] / pricePerSms).append("\u6761\u77ed\u4fe1\uff0c")
            .append(SmsPurchaseManager.pricePerSms).append("\u5143/\u6761(\u4e0d\u542b\u901a\u4fe1\u8d39)\uff0c\u6269\u5927\u6210\u53ef\u4ee5\u5bb9\u7eb330\u4e2a\u9053\u5177\u7684\u9053\u5177\u5305\u88f9(\u672c\u529f\u80fd\u53ea\u9700\u5f00\u901a\u4e00\u6b21,\u6c38\u4e45\u751f\u6548,\u5305\u62ec\u91cd\u65b0\u5f00\u59cb\u6e38\u620f)\uff0c\u540c\u65f6\u6bcf\u83b7\u53d6\u4e00\u6b21\u5927\u793c\u5305\u90fd\u5c06\u8d60\u9001\u60a84\u5f20\u6e38\u620f\u70b9\u5238,\u662f\u5426\u53d1\u9001?\uff08share.example\u7834\u89e3\u5206\u4eab\uff09").toString(),
        new StringBuffer().append("\u953b\u9020\u597d\u6b66\u5668\uff0c\u8d2d\u4e70\u9053\u5177\uff0c\u9700\u8981\u8db3\u591f\u7684\u91d1\u94b1\uff01\u4ec5\u9700\u652f\u4ed8\u4fe1\u606f\u8d39")
            .append(unitPrices[0]).append("\u5143\uff0c\u53d1\u9001")
            .append(unitPrices[0] / pricePerSms).append("\u6761\u77ed\u4fe1\uff0c")
            .append(SmsPurchaseManager.pricePerSms).append("\u5143/\u6761(\u4e0d\u542b\u901a\u4fe1\u8d39)\uff0c\u5c31\u53ef\u83b7\u5f9730000\u91d1\u5e01\uff0c\u540c\u65f6\u5c06\u8d60\u9001\u60a84\u5f20\u6e38\u620f\u70b9\u5238,\u662f\u5426\u53d1\u9001?\uff08share.example\u7834\u89e3\u5206\u4eab\uff09").toString(),
        new StringBuffer().append("\u60f3\u5c1d\u8bd5\u5176\u4ed6\u5c5e\u6027\u5206\u914d\u65b9\u5f0f\u5e26\u6765\u7684\u5de8\u5927\u53d8\u5316\u4e48\uff1f\u4ec5\u9700\u652f\u4ed8\u4fe1\u606f\u8d39")
            .append(unitPrices[0]).append("\u5143\uff0c\u53d1\u9001")
            .append(unitPrices[0] / pricePerSms).append("\u6761\u77ed\u4fe1\uff0c")
            .append(SmsPurchaseManager.pricePerSms).append("\u5143/\u6761(\u4e0d\u542b\u901a\u4fe1\u8d39)\uff0c\u5c31\u53ef\u5c06\u5c5e\u6027\u70b9\u5168\u90e8\u91cd\u5236\u5e76\u5206\u914d\u7ed9\u60a8\u60f3\u5347\u7684\u5c5e\u6027\uff0c\u540c\u65f6\u5c06\u8d60\u9001\u60a84\u5f20\u6e38\u620f\u70b9\u5238,\u662f\u5426\u53d1\u9001?\uff08share.example\u7834\u89e3\u5206\u4eab\uff09").toString(),
        new StringBuffer().append("\u4e0d\u9700\u8981\u56de\u6751\u5b50\u5c31\u53ef\u4ee5\u953b\u9020\u6b66\u5668\uff0c\u8d2d\u4e70\u8865\u7ed9\uff0c\u968f\u8eab\u5546\u5e97\u5e2e\u60a8\u5b8c\u6210\u5fc3\u613f\uff01\u4ec5\u9700\u652f\u4ed8\u4fe1\u606f\u8d39")
            .append(unitPrices[0]).append("\u5143\uff0c\u53d1\u9001")
            .append(unitPrices[0] / pricePerSms).append("\u6761\u77ed\u4fe1\uff0c")
            .append(SmsPurchaseManager.pricePerSms).append("\u5143/\u6761(\u4e0d\u542b\u901a\u4fe1\u8d39)\uff0c\u5c31\u53ef\u5f00\u901a\u968f\u8eab\u5546\u5e97\u529f\u80fd\uff0c\u968f\u65f6\u953b\u9020\u6b66\u5668\uff0c\u8d2d\u4e70\u8865\u7ed9(\u672c\u529f\u80fd\u53ea\u9700\u5f00\u901a\u4e00\u6b21,\u6c38\u4e45\u751f\u6548,\u5305\u62ec\u91cd\u65b0\u5f00\u59cb\u6e38\u620f)\uff0c\u540c\u65f6\u5c06\u8d60\u9001\u60a84\u5f20\u6e38\u620f\u70b9\u5238,\u662f\u5426\u53d1\u9001?\uff08share.example\u7834\u89e3\u5206\u4eab\uff09").toString(),
        new StringBuffer().append("\u82f1\u96c4\u5c82\u80fd\u5982\u6b64\u5012\u4e0b?\u4ec5\u9700\u652f\u4ed8\u4fe1\u606f\u8d39")
            .append(unitPrices[0]).append("\u5143\uff0c\u53d1\u9001")
            .append(unitPrices[0] / pricePerSms).append("\u6761\u77ed\u4fe1\uff0c")
            .append(SmsPurchaseManager.pricePerSms).append("\u5143/\u6761(\u4e0d\u542b\u901a\u4fe1\u8d39)\uff0c\u7acb\u5373\u539f\u5730\u590d\u6d3b\u4e14\u4e0d\u6263\u4efb\u4f55\u7ecf\u9a8c\uff0c\u540c\u65f6\u5728\u590d\u6d3b\u540e\u6ee1\u8840\u6ee1\u84dd\uff0c\u5e76\u80fd\u5c06\u5468\u56f4\u654c\u4eba\u5168\u90e8\u79d2\u6740\uff0c\u540c\u65f6\u5c06\u8d60\u9001\u60a84\u5f20\u6e38\u620f\u70b9\u5238,\u662f\u5426\u53d1\u9001?\uff08share.example\u7834\u89e3\u5206\u4eab\uff09").toString(),
        new StringBuffer().append("\u60f3\u5728\u5173\u952e\u65f6\u523b\u4fdd\u5b58\u6e38\u620f\u8fdb\u5ea6\u5417?\u4ec5\u9700\u652f\u4ed8\u4fe1\u606f\u8d39")
            .append(unitPrices[0]).append("\u5143\uff0c\u53d1\u9001")
            .append(unitPrices[0] / pricePerSms).append("\u6761\u77ed\u4fe1\uff0c")
            .append(SmsPurchaseManager.pricePerSms).append("\u5143/\u6761(\u4e0d\u542b\u901a\u4fe1\u8d39)\uff0c\u53ef\u6c38\u4e45\u5f00\u542f\u5373\u65f6\u5b58\u50a8\u529f\u80fd\uff0c\u53ef\u968f\u65f6\u968f\u5730\u8fdb\u884c\u5b58\u50a8(\u672c\u529f\u80fd\u53ea\u9700\u5f00\u901a\u4e00\u6b21,\u6c38\u4e45\u751f\u6548,\u5305\u62ec\u91cd\u65b0\u5f00\u59cb\u6e38\u620f)\uff0c\u540c\u65f6\u5c06\u8d60\u9001\u60a84\u5f20\u6e38\u620f\u70b9\u5238,\u662f\u5426\u53d1\u9001?\uff08share.example\u7834\u89e3\u5206\u4eab\uff09").toString(),
        new StringBuffer().append("\u60f3\u8fdb\u5165\u60ac\u7a7a\u57ce\u5821\u5bfb\u627e\u771f\u76f8\u5417\uff1f\u60f3\u5237\u9ad8\u7ea7\u88c5\u5907\u5417?\u4ec5\u9700\u652f\u4ed8\u4fe1\u606f\u8d39")
            .append(unitPrices[0]).append("\u5143\uff0c\u53d1\u9001")
            .append(unitPrices[0] / pricePerSms).append("\u6761\u77ed\u4fe1\uff0c")
            .append(pricePerSms).append("\u5143/\u6761(\u4e0d\u542b\u901a\u4fe1\u8d39)\uff0c\u53ef\u6c38\u4e45\u5f00\u542f\u60ac\u7a7a\u57ce\u5821\uff0c\u60ac\u7a7a\u57ce\u5821\u6709\u6700\u7ec8\u5267\u60c5\u7684\u7ed3\u5c40\uff0c\u66f4\u6709\u4f1a\u6389\u9ad8\u7ea7\u88c5\u5907\u7684\u654c\u4eba(\u672c\u529f\u80fd\u53ea\u9700\u5f00\u901a\u4e00\u6b21,\u6c38\u4e45\u751f\u6548,\u5305\u62ec\u91cd\u65b0\u5f00\u59cb\u6e38\u620f)\uff0c\u540c\u65f6\u5f00\u901a\u60ac\u7a7a\u57ce\u5821\u5c06\u8d60\u9001\u60a84\u5f20\u6e38\u620f\u70b9\u5238,\u662f\u5426\u53d1\u9001?\uff08share.example\u7834\u89e3\u5206\u4eab\uff09").toString(),
        new StringBuffer().append("\u60f3\u7acb\u523b\u62e5\u6709\u8be5\u6781\u54c1\u88c5\u5907\u5417\uff1f\u4ec5\u9700\u652f\u4ed8\u4fe1\u606f\u8d39")
            .append(unitPrices[0]).append("\u5143\uff0c\u53d1\u9001")
            .append(unitPrices[0] / pricePerSms).append("\u6761\u77ed\u4fe1\uff0c")
            .append(SmsPurchaseManager.pricePerSms).append("\u5143/\u6761(\u4e0d\u542b\u901a\u4fe1\u8d39)\uff0c\u7acb\u523b\u62e5\u6709\u5b83\uff08\u8bf7\u6ce8\u610f\u88c5\u5907\u5305\u88f9\u662f\u5426\u5df2\u6ee1\uff0c\u5982\u679c\u6ee1\u4e86\u88c5\u5907\u5c06\u88ab\u4e22\u5728\u5730\u4e0a\uff09\uff0c\u540c\u65f6\u5c06\u8d60\u9001\u60a84\u5f20\u6e38\u620f\u70b9\u5238,\u662f\u5426\u53d1\u9001?\uff08share.example\u7834\u89e3\u5206\u4eab\uff09").toString(),
        new StringBuffer().append("\u60f3\u7acb\u523b\u62e5\u6709\u8be5\u6781\u54c1\u88c5\u5907\u5417\uff1f\u4ec5\u9700\u652f\u4ed8\u4fe1\u606f\u8d39")
            .append(unitPrices[0]).append("\u5143\uff0c\u53d1\u9001")
            .append(unitPrices[0] / pricePerSms).append("\u6761\u77ed\u4fe1\uff0c")
            .append(SmsPurchaseManager.pricePerSms).append("\u5143/\u6761(\u4e0d\u542b\u901a\u4fe1\u8d39)\uff0c\u7acb\u523b\u62e5\u6709\u5b83\uff08\u8bf7\u6ce8\u610f\u88c5\u5907\u5305\u88f9\u662f\u5426\u5df2\u6ee1\uff0c\u5982\u679c\u6ee1\u4e86\u88c5\u5907\u5c06\u88ab\u4e22\u5728\u5730\u4e0a\uff09\uff0c\u540c\u65f6\u5c06\u8d60\u9001\u60a84\u5f20\u6e38\u620f\u70b9\u5238,\u662f\u5426\u53d1\u9001?\uff08share.example\u7834\u89e3\u5206\u4eab\uff09").toString(),
        new StringBuffer().append("\u60f3\u7acb\u523b\u62e5\u6709\u8be5\u6781\u54c1\u88c5\u5907\u5417\uff1f\u4ec5\u9700\u652f\u4ed8\u4fe1\u606f\u8d39")
            .append(unitPrices[0]).append("\u5143\uff0c\u53d1\u9001")
            .append(unitPrices[0] / pricePerSms).append("\u6761\u77ed\u4fe1\uff0c")
            .append(SmsPurchaseManager.pricePerSms).append("\u5143/\u6761(\u4e0d\u542b\u901a\u4fe1\u8d39)\uff0c\u7acb\u523b\u62e5\u6709\u5b83\uff08\u8bf7\u6ce8\u610f\u88c5\u5907\u5305\u88f9\u662f\u5426\u5df2\u6ee1\uff0c\u5982\u679c\u6ee1\u4e86\u88c5\u5907\u5c06\u88ab\u4e22\u5728\u5730\u4e0a\uff09\uff0c\u540c\u65f6\u5c06\u8d60\u9001\u60a84\u5f20\u6e38\u620f\u70b9\u5238,\u662f\u5426\u53d1\u9001?\uff08share.example\u7834\u89e3\u5206\u4eab\uff09").toString(),
        new StringBuffer().append("\u60f3\u7acb\u523b\u62e5\u6709\u8be5\u6781\u54c1\u88c5\u5907\u5417\uff1f\u4ec5\u9700\u652f\u4ed8\u4fe1\u606f\u8d39")
            .append(unitPrices[0]).append("\u5143\uff0c\u53d1\u9001")
            .append(unitPrices[0] / pricePerSms).append("\u6761\u77ed\u4fe1\uff0c")
            .append(SmsPurchaseManager.pricePerSms).append("\u5143/\u6761(\u4e0d\u542b\u901a\u4fe1\u8d39)\uff0c\u7acb\u523b\u62e5\u6709\u5b83\uff08\u8bf7\u6ce8\u610f\u88c5\u5907\u5305\u88f9\u662f\u5426\u5df2\u6ee1\uff0c\u5982\u679c\u6ee1\u4e86\u88c5\u5907\u5c06\u88ab\u4e22\u5728\u5730\u4e0a\uff09\uff0c\u540c\u65f6\u5c06\u8d60\u9001\u60a84\u5f20\u6e38\u620f\u70b9\u5238,\u662f\u5426\u53d1\u9001?\uff08share.example\u7834\u89e3\u5206\u4eab\uff09").toString(),
        new StringBuffer().append("\u60f3\u7acb\u523b\u62e5\u6709\u8be5\u6781\u54c1\u88c5\u5907\u5417\uff1f\u4ec5\u9700\u652f\u4ed8\u4fe1\u606f\u8d39")
            .append(unitPrices[0]).append("\u5143\uff0c\u53d1\u9001")
            .append(unitPrices[0] / pricePerSms).append("\u6761\u77ed\u4fe1\uff0c")
            .append(SmsPurchaseManager.pricePerSms).append("\u5143/\u6761(\u4e0d\u542b\u901a\u4fe1\u8d39)\uff0c\u7acb\u523b\u62e5\u6709\u5b83\uff08\u8bf7\u6ce8\u610f\u88c5\u5907\u5305\u88f9\u662f\u5426\u5df2\u6ee1\uff0c\u5982\u679c\u6ee1\u4e86\u88c5\u5907\u5c06\u88ab\u4e22\u5728\u5730\u4e0a\uff09\uff0c\u540c\u65f6\u5c06\u8d60\u9001\u60a84\u5f20\u6e38\u620f\u70b9\u5238,\u662f\u5426\u53d1\u9001?\uff08share.example\u7834\u89e3\u5206\u4eab\uff09").toString(),
        new StringBuffer().append("\u60f3\u7acb\u523b\u62e5\u6709\u8be5\u6781\u54c1\u5b9d\u77f3\u5417?\u4ec5\u9700\u652f\u4ed8\u4fe1\u606f\u8d39")
            .append(unitPrices[0]).append("\u5143\uff0c\u53d1\u9001")
            .append(unitPrices[0] / pricePerSms).append("\u6761\u77ed\u4fe1\uff0c")
            .append(SmsPurchaseManager.pricePerSms).append("\u5143/\u6761(\u4e0d\u542b\u901a\u4fe1\u8d39)\uff0c\u7acb\u523b\u62e5\u6709\u5728\u6e38\u620f\u4e2d\u65e0\u6cd5\u83b7\u5f97\u7684\u6781\u54c1\u5b9d\u77f3\uff01\uff08\u8bf7\u6ce8\u610f\u9053\u5177\u5305\u88f9\u662f\u5426\u5df2\u6ee1\uff0c\u5982\u679c\u6ee1\u4e86\u9053\u5177\u5c06\u88ab\u4e22\u5728\u5730\u4e0a\uff09\u540c\u65f6\u5c06\u8d60\u9001\u60a84\u5f20\u6e38\u620f\u70b9\u5238,\u662f\u5426\u53d1\u9001?\uff08share.example\u7834\u89e3\u5206\u4eab\uff09").toString(),
        new StringBuffer().append("\u60f3\u7acb\u523b\u62e5\u6709\u8be5\u6781\u54c1\u5b9d\u77f3\u5417?\u4ec5\u9700\u652f\u4ed8\u4fe1\u606f\u8d39")
            .append(unitPrices[0]).append("\u5143\uff0c\u53d1\u9001")
            .append(unitPrices[0] / pricePerSms).append("\u6761\u77ed\u4fe1\uff0c")
            .append(SmsPurchaseManager.pricePerSms).append("\u5143/\u6761(\u4e0d\u542b\u901a\u4fe1\u8d39)\uff0c\u7acb\u523b\u62e5\u6709\u5728\u6e38\u620f\u4e2d\u65e0\u6cd5\u83b7\u5f97\u7684\u6781\u54c1\u5b9d\u77f3\uff01\uff08\u8bf7\u6ce8\u610f\u9053\u5177\u5305\u88f9\u662f\u5426\u5df2\u6ee1\uff0c\u5982\u679c\u6ee1\u4e86\u9053\u5177\u5c06\u88ab\u4e22\u5728\u5730\u4e0a\uff09\u540c\u65f6\u5c06\u8d60\u9001\u60a84\u5f20\u6e38\u620f\u70b9\u5238,\u662f\u5426\u53d1\u9001?\uff08share.example\u7834\u89e3\u5206\u4eab\uff09").toString(),
        new StringBuffer().append("\u60f3\u7acb\u523b\u62e5\u6709\u8be5\u6781\u54c1\u5b9d\u77f3\u5417?\u4ec5\u9700\u652f\u4ed8\u4fe1\u606f\u8d39")
            .append(unitPrices[0]).append("\u5143\uff0c\u53d1\u9001")
            .append(unitPrices[0] / pricePerSms).append("\u6761\u77ed\u4fe1\uff0c")
            .append(SmsPurchaseManager.pricePerSms).append("\u5143/\u6761(\u4e0d\u542b\u901a\u4fe1\u8d39)\uff0c\u7acb\u523b\u62e5\u6709\u5728\u6e38\u620f\u4e2d\u65e0\u6cd5\u83b7\u5f97\u7684\u6781\u54c1\u5b9d\u77f3\uff01\uff08\u8bf7\u6ce8\u610f\u9053\u5177\u5305\u88f9\u662f\u5426\u5df2\u6ee1\uff0c\u5982\u679c\u6ee1\u4e86\u9053\u5177\u5c06\u88ab\u4e22\u5728\u5730\u4e0a\uff09\u540c\u65f6\u5c06\u8d60\u9001\u60a84\u5f20\u6e38\u620f\u70b9\u5238,\u662f\u5426\u53d1\u9001?\uff08share.example\u7834\u89e3\u5206\u4eab\uff09").toString(),
        new StringBuffer().append("\u60f3\u7acb\u523b\u62e5\u6709\u8be5\u6781\u54c1\u5b9d\u77f3\u5417?\u4ec5\u9700\u652f\u4ed8\u4fe1\u606f\u8d39")
            .append(unitPrices[0]).append("\u5143\uff0c\u53d1\u9001")
            .append(unitPrices[0] / pricePerSms).append("\u6761\u77ed\u4fe1\uff0c")
            .append(SmsPurchaseManager.pricePerSms).append("\u5143/\u6761(\u4e0d\u542b\u901a\u4fe1\u8d39)\uff0c\u7acb\u523b\u62e5\u6709\u5728\u6e38\u620f\u4e2d\u65e0\u6cd5\u83b7\u5f97\u7684\u6781\u54c1\u5b9d\u77f3\uff01\uff08\u8bf7\u6ce8\u610f\u9053\u5177\u5305\u88f9\u662f\u5426\u5df2\u6ee1\uff0c\u5982\u679c\u6ee1\u4e86\u9053\u5177\u5c06\u88ab\u4e22\u5728\u5730\u4e0a\uff09\u540c\u65f6\u5c06\u8d60\u9001\u60a84\u5f20\u6e38\u620f\u70b9\u5238,\u662f\u5426\u53d1\u9001?\uff08share.example\u7834\u89e3\u5206\u4eab\uff09").toString(),
        new StringBuffer().append("\u60f3\u7acb\u523b\u62e5\u6709\u8be5\u6781\u54c1\u5b9d\u77f3\u5417?\u4ec5\u9700\u652f\u4ed8\u4fe1\u606f\u8d39")
            .append(unitPrices[0]).append("\u5143\uff0c\u53d1\u9001")
            .append(unitPrices[0] / pricePerSms).append("\u6761\u77ed\u4fe1\uff0c")
            .append(SmsPurchaseManager.pricePerSms).append("\u5143/\u6761(\u4e0d\u542b\u901a\u4fe1\u8d39)\uff0c\u7acb\u523b\u62e5\u6709\u5728\u6e38\u620f\u4e2d\u65e0\u6cd5\u83b7\u5f97\u7684\u6781\u54c1\u5b9d\u77f3\uff01\uff08\u8bf7\u6ce8\u610f\u9053\u5177\u5305\u88f9\u662f\u5426\u5df2\u6ee1\uff0c\u5982\u679c\u6ee1\u4e86\u9053\u5177\u5c06\u88ab\u4e22\u5728\u5730\u4e0a\uff09\u540c\u65f6\u5c06\u8d60\u9001\u60a84\u5f20\u6e38\u620f\u70b9\u5238,\u662f\u5426\u53d1\u9001?\uff08share.example\u7834\u89e3\u5206\u4eab\uff09").toString(),
        new StringBuffer().append("\u60f3\u7acb\u523b\u62e5\u6709\u8be5\u6781\u54c1\u5b9d\u77f3\u5417?\u4ec5\u9700\u652f\u4ed8\u4fe1\u606f\u8d39")
            .append(unitPrices[0]).append("\u5143\uff0c\u53d1\u9001")
            .append(unitPrices[0] / pricePerSms).append("\u6761\u77ed\u4fe1\uff0c")
            .append(SmsPurchaseManager.pricePerSms).append("\u5143/\u6761(\u4e0d\u542b\u901a\u4fe1\u8d39)\uff0c\u7acb\u523b\u62e5\u6709\u5728\u6e38\u620f\u4e2d\u65e0\u6cd5\u83b7\u5f97\u7684\u6781\u54c1\u5b9d\u77f3\uff01\uff08\u8bf7\u6ce8\u610f\u9053\u5177\u5305\u88f9\u662f\u5426\u5df2\u6ee1\uff0c\u5982\u679c\u6ee1\u4e86\u9053\u5177\u5c06\u88ab\u4e22\u5728\u5730\u4e0a\uff09\u540c\u65f6\u5c06\u8d60\u9001\u60a84\u5f20\u6e38\u620f\u70b9\u5238,\u662f\u5426\u53d1\u9001?\uff08share.example\u7834\u89e3\u5206\u4eab\uff09").toString(),
        new StringBuffer().append("\u7acb\u523b\u5f00\u542f\u82f1\u96c4\u7684\u65c5\u7a0b\u3002\u4ec5\u9700\u652f\u4ed8\u4fe1\u606f\u8d39")
            .append(unitPrices[0]).append("\u5143\uff0c\u53d1\u9001")
            .append(unitPrices[0] / pricePerSms).append("\u6761\u77ed\u4fe1\uff0c")
            .append(SmsPurchaseManager.pricePerSms).append("\u5143/\u6761(\u4e0d\u542b\u901a\u4fe1\u8d39)\uff0c\u7acb\u523b\u6fc0\u6d3b\u6e38\u620f\u5e76\u5f00\u59cb\u82f1\u96c4\u7684\u65c5\u7a0b\uff0c\u540c\u65f6\u5c06\u8d60\u9001\u60a84\u5f20\u6e38\u620f\u70b9\u5238,\u662f\u5426\u53d1\u9001?\uff08share.example\u7834\u89e3\u5206\u4eab\uff09").toString()
    };

    // Messages for a completed purchase, indexed by purchase
    public static final String[] successMessages = {
        "\u606d\u559c\u60a8\uff0c\u5df2\u589e\u52a05\u4e2a\u6280\u80fd\u70b9\uff0c\u53ef\u4ee5\u5728\u6280\u80fd\u83dc\u5355\u4e2d\u8fdb\u884c\u5347\u7ea7\u3002\u540c\u65f6\u5b58\u50a8\u4e86\u8fdb\u5ea6",
        "\u606d\u559c\u60a8\uff0c\u5df2\u83b7\u5f97\u8d85\u5927\u7684\u6b66\u5668\u5305\u88f9\u3002\u540c\u65f6\u5b58\u50a8\u4e86\u8fdb\u5ea6",
        "\u606d\u559c\u60a8\uff0c\u5df2\u83b7\u5f97\u8d85\u5927\u7684\u9053\u5177\u5305\u88f9\u3002\u540c\u65f6\u5b58\u50a8\u4e86\u8fdb\u5ea6",
        "\u606d\u559c\u60a8\uff0c\u83b7\u5f97\u4e8630000\u91d1\u5e01\u3002\u540c\u65f6\u5b58\u50a8\u4e86\u8fdb\u5ea6",
        "\u606d\u559c\u60a8\uff0c\u60a8\u53ef\u4ee5\u5728\u83dc\u5355\u4e2d\u7684\u72b6\u6001\u91cc\u91cd\u65b0\u5206\u914d\u60a8\u7684\u5c5e\u6027\u70b9\u3002\u540c\u65f6\u5b58\u50a8\u4e86\u8fdb\u5ea6",
        "\u606d\u559c\u60a8\uff0c\u6c38\u4e45\u5f00\u542f\u4e86\u968f\u8eab\u5546\u5e97\u529f\u80fd\u3002\u540c\u65f6\u5b58\u50a8\u4e86\u8fdb\u5ea6",
        "\u606d\u559c\u60a8\uff0c\u60a8\u5c06\u7acb\u523b\u539f\u5730\u590d\u6d3b\uff0c\u590d\u6d3b\u540e\u6ee1\u8840\u6ee1\u84dd\uff0c\u4e0d\u6389\u7ecf\u9a8c\u3002\u540c\u65f6\u5b58\u50a8\u4e86\u8fdb\u5ea6",
        "\u606d\u559c\u60a8\uff0c\u6c38\u4e45\u5f00\u542f\u4e86\u5373\u65f6\u5b58\u50a8\u529f\u80fd\u3002\u4ee5\u540e\u53ef\u4ee5\u65b9\u4fbf\u7684\u5728\u83dc\u5355\u4e2d\u9009\u62e9\u5373\u65f6\u5b58\u50a8\u6765\u8fdb\u884c\u5b58\u50a8\u3002\u540c\u65f6\u5b58\u50a8\u4e86\u8fdb\u5ea6",
        "\u606d\u559c\u60a8\uff0c\u6c38\u4e45\u5f00\u542f\u4e86\u60ac\u7a7a\u57ce\u5821\u5730\u56fe\uff0c\u7ee7\u7eed\u6e38\u620f\u6216\u8005\u65b0\u6e38\u620f\u90fd\u5c06\u5f00\u901a\u3002\u540c\u65f6\u5b58\u50a8\u4e86\u8fdb\u5ea6",
        "\u606d\u559c\u60a8\uff0c\u5df2\u83b7\u5f97\u8be5\u88c5\u5907\uff0c\u8bf7\u5728\u88c5\u5907\u83dc\u5355\u5185\u88c5\u5907\u3002\u540c\u65f6\u5b58\u50a8\u4e86\u8fdb\u5ea6",
        "\u606d\u559c\u60a8\uff0c\u5df2\u83b7\u5f97\u8be5\u88c5\u5907\uff0c\u8bf7\u5728\u88c5\u5907\u83dc\u5355\u5185\u88c5\u5907\u3002\u540c\u65f6\u5b58\u50a8\u4e86\u8fdb\u5ea6",
        "\u606d\u559c\u60a8\uff0c\u5df2\u83b7\u5f97\u8be5\u88c5\u5907\uff0c\u8bf7\u5728\u88c5\u5907\u83dc\u5355\u5185\u88c5\u5907\u3002\u540c\u65f6\u5b58\u50a8\u4e86\u8fdb\u5ea6",
        "\u606d\u559c\u60a8\uff0c\u5df2\u83b7\u5f97\u8be5\u88c5\u5907\uff0c\u8bf7\u5728\u88c5\u5907\u83dc\u5355\u5185\u88c5\u5907\u3002\u540c\u65f6\u5b58\u50a8\u4e86\u8fdb\u5ea6",
        "\u606d\u559c\u60a8\uff0c\u5df2\u83b7\u5f97\u8be5\u88c5\u5907\uff0c\u8bf7\u5728\u88c5\u5907\u83dc\u5355\u5185\u88c5\u5907\u3002\u540c\u65f6\u5b58\u50a8\u4e86\u8fdb\u5ea6",
        "\u606d\u559c\u60a8\uff0c\u5df2\u83b7\u5f97\u8be5\u5b9d\u77f3\uff0c\u53ef\u5728\u9053\u5177\u83dc\u5355\u5185\u8fdb\u884c\u5408\u6210\u3002\u540c\u65f6\u5b58\u50a8\u4e86\u8fdb\u5ea6",
        "\u606d\u559c\u60a8\uff0c\u5df2\u83b7\u5f97\u8be5\u5b9d\u77f3\uff0c\u53ef\u5728\u9053\u5177\u83dc\u5355\u5185\u8fdb\u884c\u5408\u6210\u3002\u540c\u65f6\u5b58\u50a8\u4e86\u8fdb\u5ea6",
        "\u606d\u559c\u60a8\uff0c\u5df2\u83b7\u5f97\u8be5\u5b9d\u77f3\uff0c\u53ef\u5728\u9053\u5177\u83dc\u5355\u5185\u8fdb\u884c\u5408\u6210\u3002\u540c\u65f6\u5b58\u50a8\u4e86\u8fdb\u5ea6",
        "\u606d\u559c\u60a8\uff0c\u5df2\u83b7\u5f97\u8be5\u5b9d\u77f3\uff0c\u53ef\u5728\u9053\u5177\u83dc\u5355\u5185\u8fdb\u884c\u5408\u6210\u3002\u540c\u65f6\u5b58\u50a8\u4e86\u8fdb\u5ea6",
        "\u606d\u559c\u60a8\uff0c\u5df2\u83b7\u5f97\u8be5\u5b9d\u77f3\uff0c\u53ef\u5728\u9053\u5177\u83dc\u5355\u5185\u8fdb\u884c\u5408\u6210\u3002\u540c\u65f6\u5b58\u50a8\u4e86\u8fdb\u5ea6",
        "\u606d\u559c\u60a8\uff0c\u5df2\u83b7\u5f97\u8be5\u5b9d\u77f3\uff0c\u53ef\u5728\u9053\u5177\u83dc\u5355\u5185\u8fdb\u884c\u5408\u6210\u3002\u540c\u65f6\u5b58\u50a8\u4e86\u8fdb\u5ea6",
        "\u606d\u559c\u60a8\uff0c\u5df2\u6fc0\u6d3b\u4e86\u672c\u6e38\u620f\uff0c\u795d\u60a8\u6e38\u620f\u6109\u5feb"
    };

    // ---- Helper: show purchase prompt ----
    public static void showPurchasePrompt(int purchaseIndex) {
        // Stored first because both the early-completion check below and the later send in state 1
        // read selectedIndex rather than the parameter.
        selectedIndex = purchaseIndex;
        String msg;
        // Free path: a generic invitation is shown and no message count is computed, since a
        // single free message is sent.
        if (freeSmsEnabled && !skipRetry) {
            msg = "\u4e3a\u4e86\u60a8\u80fd\u66f4\u597d\u7684\u4f53\u9a8c\u5230\u6e38\u620f\u7684\u7cbe\u5f69,\u6b22\u8fce\u60a8\u53d1\u9001\u514d\u8d39\u77ed\u4fe1,\u4f53\u9a8c\u6e38\u620f\u6781\u54c1\u9053\u5177\u548c\u670d\u52a1";
        } else {
            // Integer division of price by per-message price; for example unitPrices 2 with
            // pricePerSms 2 gives 1.
            requiredSmsCount = (byte) (unitPrices[purchaseIndex] / pricePerSms);
            // A price below pricePerSms would divide to 0, for example 1 / 2; clamping keeps at
            // least one message required.
            if (requiredSmsCount < 1) requiredSmsCount = 1;
            String base = promptMessages[purchaseIndex];
            // Prompt text, then a "|" separator, then the configurable suffix.
            msg = new StringBuffer().append(base).append("|").append(messageSuffix).toString();
            // Append SMS count info
            if (partialSentCount > 0) {
                // Enough messages already went out, for example 1 sent with 1 required, so
                // confirmation is skipped and the result dialog opens directly in state 3 with the
                // counters cleared.
                if (partialSentCount >= requiredSmsCount) {
                    String desc = MessageDialog.describe(selectedIndex);
                    msg = new StringBuffer().append("\u60a8\u5df2\u53d1\u9001\u8fc7\u4e86").append(partialSentCount).append("\u6761\u6263\u8d39\u77ed\u4fe1\uff0c\u672c\u6263\u8d39\u70b9\u5df2\u6ee1\u8db3\u6263\u8d39\u8981\u6c42\uff0c").append(desc).toString();
                    MessageDialog.show(msg, ScreenConfig.screenWidth - 10);
                    state = 3;
                    stateTicks = 0;
                    selectedIndex = -1;
                    partialSentCount = 0;
                    return;
                }
                // Progress text is added only when several messages are needed; for example 3
                // required and 1 sent shows 2 remaining and names message 2 as the next one.
                if (requiredSmsCount > 1) {
                    msg = new StringBuffer().append(msg).append("(\u60a8\u5df2\u53d1\u9001\u8fc7\u4e86").append(partialSentCount).append("\u6761\u6263\u8d39\u77ed\u4fe1\uff0c\u8fd8\u9700\u53d1\u9001").append(requiredSmsCount - partialSentCount).append("\u6761\u5c31\u53ef\u5f00\u901a\u6b64\u529f\u80fd\uff0c\u8bf7\u70b9\u51fb\u786e\u8ba4\u7ee7\u7eed\u53d1\u9001\u7b2c").append(partialSentCount + 1).append("\u6761)").toString();
                }
            }
        }
        // Width screenWidth - 10 matches the 5-pixel left margin that paintPrompt uses when
        // drawing the dialog.
        MessageDialog.show(msg, ScreenConfig.screenWidth - 10);
        stateTicks = 0;
        // State 0 waits in updateState for a confirm or back key.
        state = 0;
    }

    // ---- Update (call from game's update method) ----
    public static void updateState() {
        // Incremented before dispatch, so the first call after a reset already sees 1.
        stateTicks++;

        // Confirmation: the send key is checked with the code that matches touch or key mode, then
        // MessageDialog.update runs on every tick in this state, including the tick that leaves
        // it.
        if (state == 0) {
            // User confirmation prompt
            if ((GameController.isTouch && GameController.isKeyPressed(GameController.KEY_SEND_TOUCH)) || (!GameController.isTouch && GameController.isKeyPressed(GameController.KEY_SEND))) {
                state = 1;
                stateTicks = 0;
            } else if (GameController.isBackPressed()) {
                // Backing out goes idle; MessageDialog.complete receives the index before
                // selectedIndex is cleared, so this order must be kept.
                state = -1;
                stateTicks = 0;
                MessageDialog.complete(selectedIndex);
                selectedIndex = -1;
            }
            MessageDialog.update();
            return;
        }

        if (state == 1) {
            // Sending starts only on the second tick in state 1, so at least one frame can be
            // painted with the sending label before the send runs.
            if (stateTicks <= 1) return;

            // Free path: a failed send opens the retry prompt in state 4, and a successful one
            // waits in state 2.
            if (freeSmsEnabled && !skipRetry) {
                // Free SMS: send to secondary number
                if (!sendSms(secondarySmsCommand, secondarySmsNumber)) {
                    state = 4;
                    stateTicks = 0;
                    MessageDialog.show("\u53d1\u9001\u5931\u8d25\uff0c\u662f\u5426\u91cd\u65b0\u53d1\u9001?", ScreenConfig.screenWidth - 10);
                    return;
                }
                state = 2;
                stateTicks = 0;
                return;
            }

            // Fee-based SMS
            int feeMode = SmsGateway.feeMode();
            // Builds the purchase details as space-separated fields: serviceId, channelCode,
            // literal Z600, IMSI, IMEI, product id, platform, version, the stage code of the
            // purchase, its 1-based number and a closing Z600.
            StringBuffer cmdBuf = new StringBuffer()
                .append(" ").append(serviceId).append(" ").append(channelCode)
                .append(" Z600 ").append(SmsGateway.imsi()).append(" ").append(SmsGateway.imei())
                .append(" ").append(SmsGateway.productId()).append(" ").append(SmsGateway.platform())
                .append(" ").append(SmsGateway.version()).append(" ").append(stageCodes[selectedIndex]).append(" ");
            // Pads the 1-based purchase number to two digits; selectedIndex 0 gives "01" and
            // selectedIndex 12 gives "13".
            if (selectedIndex + 1 < 10) {
                cmdBuf.append("0").append(selectedIndex + 1);
            } else {
                cmdBuf.append(selectedIndex + 1);
            }
            cmdBuf.append(" Z600");
            String purchaseDetails = cmdBuf.toString();

            // Writes the fee mode to standard output for debugging.
            System.out.println(new StringBuffer().append("feemode=").append(feeMode).toString());

            if (feeMode == 0) {
                // Fee mode 0: fixed route, with the purchase details appended to the command
                String[] routes = SmsGateway.routes(2);
                // If no route comes back, the current smsNumber and smsCommand, which are the
                // defaults or whatever an earlier send left, are sent unchanged.
                if (routes != null) {
                    smsNumber = routes[1];
                    smsCommand = routes[0];
                    smsCommand = new StringBuffer().append(smsCommand).append(purchaseDetails).toString();
                }
            } else if (feeMode == 1) {
                // Fee mode 1: route requested from the gateway
                String[] routes = smsSender.request(stageTypes[selectedIndex], 142);
                // Without a route nothing is sent and the retry prompt opens in state 4.
                if (routes == null) {
                    MessageDialog.show("\u53d1\u9001\u5931\u8d25\uff0c\u662f\u5426\u91cd\u65b0\u53d1\u9001?", ScreenConfig.screenWidth - 10);
                    state = 4;
                    stateTicks = 0;
                    return;
                }
                smsNumber = routes[1];
                smsCommand = routes[0];
            }

            // The result decides between completion, partial progress and the retry prompt.
            boolean sent = sendSms(smsCommand, smsNumber);

            if (sent) {
                // Both counters rise together; successCount is the lifetime total and
                // partialSentCount is progress on this purchase.
                successCount++;
                partialSentCount++;

                // All required messages are sent, for example the first send when 1 is required,
                // so the counter is cleared and the result dialog from MessageDialog.describe
                // opens in state 3.
                if (partialSentCount >= requiredSmsCount) {
                    // All SMS sent successfully
                    partialSentCount = 0;
                    String resultMsg = MessageDialog.describe(selectedIndex);
                    MessageDialog.show(resultMsg, ScreenConfig.screenWidth - 10);
                    state = 3;
                    stateTicks = 0;
                    selectedIndex = -1;
                    return;
                }

                // Partial: more SMS needed
                String partialMsg = new StringBuffer()
                    .append("\u60a8\u5df2\u53d1\u9001\u4e86").append(partialSentCount)
                    .append("\u6761\u6263\u8d39\u77ed\u4fe1\uff0c\u8fd8\u9700\u53d1\u9001")
                    .append(requiredSmsCount - partialSentCount)
                    .append("\u6761\u5c31\u53ef\u5f00\u901a\u6b64\u529f\u80fd\uff0c\u8bf7\u70b9\u51fb\u786e\u8ba4\u7ee7\u7eed\u53d1\u9001\u7b2c")
                    .append(partialSentCount + 1).append("\u6761\u3002|").append(messageSuffix)
                    .toString();
                MessageDialog.show(partialMsg, ScreenConfig.screenWidth - 10);
                // State 5 waits for the player to confirm the next message; confirming returns to
                // state 1 and sends again.
                state = 5;
            } else {
                // A failed send leaves partialSentCount unchanged, so a retry sends the same
                // message number again.
                MessageDialog.show("\u53d1\u9001\u5931\u8d25\uff0c\u662f\u5426\u91cd\u65b0\u53d1\u9001?", ScreenConfig.screenWidth - 10);
                state = 4;
            }
            // Shared reset for the partial, failed and completed paths above, restarting the tick
            // count for the new state.
            stateTicks = 0;
            return;
        }

        // Result dialog: either key goes idle. Only the fields are reset here;
        // MessageDialog.complete and close are not called on this path.
        if (state == 3) {
            // Success dialog
            if (GameController.isSendPressed() || GameController.isBackPressed()) {
                state = -1;
                stateTicks = 0;
                selectedIndex = -1;
            }
            return;
        }

        // Retry prompt: confirming goes back to state 1 and resends, while backing out notifies
        // MessageDialog with the index, closes it and clears the selection.
        if (state == 4) {
            // Send failed, retry prompt
            if ((GameController.isTouch && GameController.isKeyPressed(GameController.KEY_SEND_TOUCH)) || (!GameController.isTouch && GameController.isKeyPressed(GameController.KEY_SEND))) {
                state = 1;
                stateTicks = 0;
                return;
            } else if (GameController.isBackPressed()) {
                state = -1;
                stateTicks = 0;
                MessageDialog.complete(selectedIndex);
                MessageDialog.close();
                selectedIndex = -1;
                return;
            }
            return;
        }

        // After a free message, the flow waits for more than 100 ticks, that is 101 calls since
        // the reset, then sets skipRetry and prompts again for the same index, so the new prompt
        // takes the charged branch.
        if (state == 2) {
            // Free SMS sent, timeout
            if (stateTicks > 100) {
                skipRetry = true;
                showPurchasePrompt(selectedIndex);
            }
            return;
        }

        // Partial-progress prompt: handled the same way as the retry prompt, with confirm sending
        // the next message. Idle state -1 matches no branch and only advances the tick count.
        if (state == 5) {
            // Partial SMS dialog (waiting for confirm)
            if ((GameController.isTouch && GameController.isKeyPressed(GameController.KEY_SEND_TOUCH)) || (!GameController.isTouch && GameController.isKeyPressed(GameController.KEY_SEND))) {
                state = 1;
                stateTicks = 0;
                return;
            } else if (GameController.isBackPressed()) {
                state = -1;
                stateTicks = 0;
                MessageDialog.complete(selectedIndex);
                MessageDialog.close();
                selectedIndex = -1;
                return;
            }
        }
    }

    // ---- Paint (call from game's paint method) ----
    public static void paintPrompt(Graphics g) {
        // The full-screen clip is set before filling, so the background and frame are painted in
        // every state, including idle.
        g.setClip(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
        g.setColor(168, 136, 64);
        g.fillRect(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
        // The frame is inset 4 pixels on each side of the screen.
        SmsHelper.drawFrame(g, 4, 4, ScreenConfig.screenWidth - 8, ScreenConfig.screenHeight - 8);
        boolean scrollMarks;
        int leftLabel;
        int rightLabel;

        // Dialog states lay out the MessageDialog text, vertically centred in the area above a
        // bottom strip of one line height.
        if (state == 0 || state == 3 || state == 4 || state == 5) {
            // Modal dialog display
            g.setClip(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
            // One row is a line plus its gap; the viewport leaves one line height and 6 more
            // pixels free at the bottom.
            int rowHeight = SmsHelper.lineHeight + SmsHelper.lineGap;
            int viewportH = ScreenConfig.screenHeight - SmsHelper.lineHeight - 6;
            int visibleRows = viewportH / rowHeight;
            // Rows are capped by the dialog's item count. For example, screenHeight 320,
            // lineHeight 16 and lineGap 4 give rows of 20 and a viewport of 298, so 14 rows; with
            // 5 items, 5 rows are drawn at y = (320 - 16 - 100) >> 1 = 102.
            if (MessageDialog.items.length < visibleRows) visibleRows = MessageDialog.items.length;
            MessageDialog.draw(g, 5, (ScreenConfig.screenHeight - SmsHelper.lineHeight - visibleRows * rowHeight) >> 1, ScreenConfig.screenWidth - 10, visibleRows * rowHeight);
            // These flags and label values go to the second MessageDialog.draw call at the end of
            // this method.
            scrollMarks = true;
            leftLabel = 0;
            rightLabel = 1;
        } else if (state == 1 || state == 2) {
            // Sending state
            g.setClip(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
            // Sending states show only a centred text label instead of the dialog.
            g.setColor(0, 58, 189);
            String label = "\u53d1\u9001\u4e2d\uff0c\u8bf7\u7a0d\u5019...";
            // Shift binds looser than minus, so the y is (screenHeight - lineHeight) / 2. The label
            // is centred on screenWidth / 2.
            g.drawString(label, ScreenConfig.screenWidth >> 1, ScreenConfig.screenHeight - SmsHelper.lineHeight >> 1, Graphics.HCENTER | Graphics.TOP);
            // No scroll marks and -1 for both labels are what the final draw call receives while
            // sending.
            scrollMarks = false;
            leftLabel = -1;
            rightLabel = -1;
        } else {
            // Idle or any other state returns after the background and frame, skipping the final
            // dialog draw.
            return;
        }
        // Second draw overload, taking the label values and scroll flag chosen in the branches
        // above.
        MessageDialog.draw(g, leftLabel, rightLabel, scrollMarks);
    }

    // ---- Internal send ----
    private static boolean sendSms(String command, String number) {
        // All sends go through SmsHelper.send; true counts as a successful send for the counters
        // and state changes in updateState.
        return SmsHelper.send(command, number);
    }
}
