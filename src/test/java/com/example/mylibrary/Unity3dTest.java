/*
 * Drives the Unity3d bridge under Robolectric against the stub SDKs and reads back what the game
 * would receive. The stub UnitySendMessage logs "receiver.method message" under the "UnityPlayer"
 * tag, so toGame lists those entries in order and answer parses the JSON of the latest one. Each
 * test starts from a launched DSActivity, with the shared EmaSdk singleton reset to an unpaid
 * store with an empty product list, and with the log emptied. sdkAnswers reaches the listener that
 * initialize gave EmaSdk, so a test can feed in result codes the stub never sends itself.
 */
package com.example.mylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galdavik.dungeonstriker.DSActivity;
import com.velrorex.oversea.sdk.EmaSDKListener;
import com.velrorex.oversea.sdk.EmaSdk;
import com.velrorex.oversea.sdk.EmaUser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Unity3dTest {
    DSActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(DSActivity.class).setup().get();
        // EmaSdk is a static singleton, so paying and the product list outlive a test. Resetting
        // them here keeps one test's setPaying or setProductList from leaking into the next.
        EmaSdk.getInstance().setPaying(false);
        EmaSdk.getInstance().setProductList(new ArrayList<String>());
        // Clearing after the launch drops whatever the activity logged while starting, so each
        // test's log holds only its own calls.
        ShadowLog.clear();
    }

    /** What reached UnitySendMessage, one "receiver.method message" each. */
    static List<String> toGame() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            messages.add(item.msg);
        }
        return messages;
    }

    static String lastLog(String tag) {
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag(tag);
        // With no entry under the tag, get(-1) throws and the test fails there.
        return items.get(items.size() - 1).msg;
    }

    static JSONObject answer(String receiverAndMethod) throws Exception {
        List<String> messages = toGame();
        String last = messages.get(messages.size() - 1);
        // For "Game.EMAInitCallBack {...}", the prefix is 20 characters and the space follows it,
        // so the cut at index 21 leaves only the JSON. The whole message is passed to assertTrue,
        // so a wrong receiver shows in the failure.
        assertTrue(last, last.startsWith(receiverAndMethod + " "));
        return new JSONObject(last.substring(receiverAndMethod.length() + 1));
    }

    /** The SDK answering the listener that Unity3d.initialize handed it. */
    static void sdkAnswers(int code, String msg) throws Exception {
        // The listener field is private in the stub and stays null until initialize calls init.
        // This helper must therefore run after initialize, or onCallBack throws a
        // NullPointerException.
        Field listener = EmaSdk.class.getDeclaredField("listener");
        listener.setAccessible(true);
        ((EmaSDKListener) listener.get(EmaSdk.getInstance())).onCallBack(code, msg);
    }

    @Test
    public void initializeAnswersInitCallBack() {
        Unity3d.initialize(activity, "Game", "1000078");

        // The stub's init reports code 100 with the text "init succeeded". Even so, the game is
        // expected to get exactly one message, with empty data and msg.
        assertEquals(Collections.singletonList("Game.EMAInitCallBack {\"code\":100,\"data\":\"\",\"msg\":\"\"}"), toGame());
        assertEquals("sdk初始化成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginAnswersTheSignedInAccount() throws Exception {
        Unity3d.initialize(activity, "Game", "1000078");
        Unity3d.login(activity, "Game");

        // The stub signs in a guest with a random UUID token, so the expected text is built from
        // the stored account rather than written out.
        EmaUser.UserLoginInfo user = EmaUser.getInstance().getUserLoginInfo(activity);
        JSONObject login = answer("Game.EMALoginCallBack");
        assertEquals(200, login.getInt("code"));
        assertEquals(user.getAccount() + "~~~" + user.getAccessToken() + "~~~YOUR_APP_KEY~~~", login.getString("msg"));
        assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutAnswersLogoutCallBack() throws Exception {
        Unity3d.initialize(activity, "Game", "1000078");
        Unity3d.login(activity, "Game");
        Unity3d.logout(activity, "Game");

        assertEquals(300, answer("Game.EMALogoutCallBack").getInt("code"));
    }

    JSONObject products(List<String> list) throws Exception {
        // The answer may come from another thread, so the log is cleared first and the loop waits
        // for the first message. It polls every 10 ms for at most 5000 ms; if nothing arrives,
        // answer fails on the empty list.
        ShadowLog.clear();
        EmaSdk.getInstance().setProductList(list);
        Unity3d.GetProducts(activity, "Shop");
        for (int waited = 0; toGame().isEmpty() && waited < 5000; waited += 10) {
            Thread.sleep(10);
        }
        return answer("Shop.EMAGetProductsCallBack");
    }

    @Test
    public void getProductsJoinsTheStoreList() throws Exception {
        JSONObject two = products(Arrays.asList("gem10", "gem50"));
        assertEquals(0, two.getInt("code"));
        assertEquals("gem10~~~gem50", two.getString("data"));
        JSONObject none = products(new ArrayList<String>());
        assertEquals(0, none.getInt("code"));
        assertEquals("", none.getString("data"));
        // An empty list still answers code 0 with empty data. Only null, which stands for a store
        // that gave no list, answers code 1.
        assertEquals(1, products(null).getInt("code"));
    }

    @Test
    public void payHandsTheOrderOnAndAnswersUnpaid() throws Exception {
        Unity3d.Pay(activity, "Shop", "gem10", "s1", "r7", "note");

        String order = lastLog("EmaSdk");
        // The stub logs the HashMap's toString, whose order is not fixed, so each pair is checked
        // on its own. quantity=1 and consume_now=true are expected even though Pay takes neither.
        for (String param : new String[] {"server_id=s1", "quantity=1", "product_id=gem10", "role_id=r7", "custom_data=note", "consume_now=true"}) {
            assertTrue(order, order.contains(param));
        }
        // The setPaying(false) from launch makes the stub answer 401.
        assertEquals(401, answer("Shop.EMAPayCallBack").getInt("code"));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payThatGoesThroughAnswers400() throws Exception {
        EmaSdk.getInstance().setPaying(true);
        Unity3d.Pay(activity, "Shop", "gem10", "s1", "r7", "note");

        assertEquals(400, answer("Shop.EMAPayCallBack").getInt("code"));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void costPayConsumesAndTellsTheGameNothing() {
        Unity3d.CostPay(activity, "Shop");

        assertEquals("consumeHad: nothing to consume", lastLog("EmaSdk"));
        assertTrue(toGame().isEmpty());
    }

    @Test
    public void adInitActivatesTheActivity() {
        Unity3d.EMAADInit(activity, "Ads");

        assertEquals("activateActivity " + DSActivity.class.getName(), lastLog("OpenAdSdk"));
    }

    @Test
    public void adEventSendsChannelsAndParsedValues() {
        // From the three flags true, false, true, the expected map has facebook and appsflyer true
        // and firebase and tapjoy false. The value string splits into pairs on backticks and into
        // key and value on tildes. "bonus", which has no tilde, is expected to be left out.
        Unity3d.EMAAD(activity, "Ads", "level_up", true, false, true, "level~5`coins~100`bonus");

        HashMap<String, Boolean> channels = new HashMap<>();
        channels.put("firebase", false);
        channels.put("facebook", true);
        channels.put("appsflyer", true);
        channels.put("tapjoy", false);
        HashMap<String, String> values = new HashMap<>();
        values.put("level", "5");
        values.put("coins", "100");
        // The stub logs the toString of the maps it gets, and both sides here are HashMaps with
        // the same keys, so the strings can be compared.
        assertEquals("adEvent level_up " + channels + " " + values, lastLog("OpenAdSdk"));
    }

    @Test
    public void resultCodesAreRoutedByRange() throws Exception {
        Unity3d.initialize(activity, "Game", "1000078");
        Unity3d.login(activity, "Game");
        // Drops the init and login messages so that only the five injected codes count.
        ShadowLog.clear();
        for (int code : new int[] {99, 150, 250, 350, 400}) {
            sdkAnswers(code, "");
        }

        List<String> methods = new ArrayList<>();
        for (String message : toGame()) {
            methods.add(message.split(" ")[0]);
        }
        // Five codes go in but only three messages are expected, in init, login, logout order,
        // matching 150, 250 and 350.
        assertEquals(Arrays.asList("Game.EMAInitCallBack", "Game.EMALoginCallBack", "Game.EMALogoutCallBack"), methods);
    }

    @Test
    public void onlyTheListedCodesShowAToast() throws Exception {
        Unity3d.initialize(activity, "Game", "1000078");
        Unity3d.login(activity, "Game");
        sdkAnswers(101, "");
        // Code 101 shows a fixed failure text, while 205 and 300 show the msg that the SDK passed.
        assertEquals("sdk初始化失败", ShadowToast.getTextOfLatestToast());
        sdkAnswers(205, "account banned");
        assertEquals("account banned", ShadowToast.getTextOfLatestToast());
        sdkAnswers(300, "bye");
        assertEquals("bye", ShadowToast.getTextOfLatestToast());

        // The latest text alone would still read "bye", so comparing toast counts is what proves
        // that 150 shows nothing.
        int shown = ShadowToast.shownToastCount();
        sdkAnswers(150, "quiet");
        assertEquals(shown, ShadowToast.shownToastCount());
    }

    @Test
    public void answersGoToTheLatestReceiver() throws Exception {
        // Each call names its own receiver. Init answers Boot, and the login answer goes to Lobby
        // rather than to the receiver that initialize was given.
        Unity3d.initialize(activity, "Boot", "1000078");
        Unity3d.login(activity, "Lobby");

        answer("Lobby.EMALoginCallBack");
        assertEquals("Boot.EMAInitCallBack", toGame().get(0).split(" ")[0]);
    }
}
