/*
 * Bridges Unity script calls to the ad and account SDKs and reports results back to Unity as JSON
 * text. Each entry point first overwrites the shared receiver name, then runs its SDK call on the
 * activity's UI thread, except the product query, which runs on a worker thread. Replies go
 * through UnityPlayer.UnitySendMessage to the most recently passed receiver, using a method name
 * per kind of result and a body holding code, msg and data. Login and logout send nothing back
 * themselves; only the listener registered in initialize turns init, login and logout codes into
 * Unity messages.
 */
package com.example.mylibrary;

import android.app.Activity;

import com.velrorex.openadsdk.OpenAdSdk;
import com.velrorex.oversea.sdk.EmaSDKListener;
import com.velrorex.oversea.sdk.EmaSdk;
import com.velrorex.oversea.sdk.EmaUser;
import com.velrorex.oversea.sdk.ThreadUtil;
import com.velrorex.oversea.sdk.ToastHelper;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class Unity3d {
    /**
     * Game object name that every Unity message is sent to; it is shared by all calls and
     * overwritten by each, so a callback arriving late goes to whichever receiver was passed last.
     */
    static String  unityMessageReceiver="";

    //OpenAd
    public static void EMAADInit(final  Activity activity,String reciver){
        unityMessageReceiver=reciver;
        // Activation is posted to the UI thread, so this method returns before it has run.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OpenAdSdk.getInstance().activateActivity(activity);
            }
        });
    }
    public static void EMAAD(final Activity activity,String reciver,final String activateEvent,final boolean isAppsflyer,final boolean isGoogle,final boolean isFacebook,final String info){
        unityMessageReceiver=reciver;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HashMap<String,String> map=new HashMap<>();
                // Decodes info as pairs separated by a backquote, with key and value split by a
                // tilde: "level~5`coin~10" gives {level=5, coin=10}. A piece with no tilde is
                // dropped, "a~b~c" keeps only a=b, and a repeated key keeps its last value.
                String[] infos = info.split("`");
                for(int i=0;i<infos.length;i++){
                    String[] MapDic = infos[i].split("~");
                    if(MapDic.length>1) {
                        map.put(MapDic[0], MapDic[1]);
                    }
                }
                // Per-channel switches for the event; tapjoy is always off and the rest follow the
                // caller's flags.
                HashMap<String,Boolean> channels = new HashMap<>();
                channels.put("firebase",isGoogle);
                channels.put("facebook",isFacebook);
                channels.put("appsflyer",isAppsflyer);
                channels.put("tapjoy",false);
                OpenAdSdk.getInstance().adEvent(activity,channels ,activateEvent,map);
            }
        });
    }


    //initialize
    public static void initialize(final Activity activity,String reciver,String gameId){
        unityMessageReceiver = reciver;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This listener receives init, login and logout codes alike; it first shows a
                // toast for some codes, then sends one message chosen by the code's hundreds
                // range.
                EmaSdk.getInstance().init(activity, new EmaSDKListener() {
                    @Override
                    public void onCallBack(int result, String msg) {
                        // Only the listed codes show a toast; 205 and 300 display the SDK's own
                        // message and the others fixed text, while unlisted codes show nothing but
                        // still reach the range checks below.
                        switch (result) {
                            case 100:
                                ToastHelper.toast(activity,"sdk初始化成功");
                                break;
                            case 101:
                                ToastHelper.toast(activity,"sdk初始化失败");
                                break;
                            case 200:
                                ToastHelper.toast(activity,"登陆成功");
                                break;
                            case 205:
                                ToastHelper.toast(activity,msg);
                                break;
                            case 300:
                                ToastHelper.toast(activity,msg);
                                break;
                        }

                        // Each put sits in its own try block, so a failure on one field is logged
                        // and the other fields are still added.
                        JSONObject resJsonObj = new JSONObject();
                        try {
                            resJsonObj.put("code",result);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        // Codes 100 to 199 are init results, sent as EMAInitCallBack with empty
                        // msg and data.
                        if(result<200&&result>=100){
                            try {
                                resJsonObj.put("data","");
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            try {
                                resJsonObj.put("msg","");
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            UnityPlayer.UnitySendMessage(unityMessageReceiver, "EMAInitCallBack", resJsonObj.toString());
                        }else if(result<300&&result>=200){
                            String clientId = EmaSdk.getInstance().getClientId();
                            String secret = EmaSdk.getInstance().getSecret();
                            String userId = EmaUser.getInstance().getUserLoginInfo(activity).getAccount();
                            String ticket = EmaUser.getInstance().getUserLoginInfo(activity).getAccessToken();
                            // Credentials are joined with triple tildes in the order user id,
                            // access token, client id, secret, for example "u1~~~t9~~~c2~~~s3";
                            // the Unity side has to split them in that same order.
                            String value = userId + "~~~" + ticket +"~~~"+ clientId +"~~~"+secret;
                            try {
                                resJsonObj.put("msg",value);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            try {
                                resJsonObj.put("data","");
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            UnityPlayer.UnitySendMessage(unityMessageReceiver, "EMALoginCallBack", resJsonObj.toString());
                        }else if(result<400&&result>=300){
                            try {
                                resJsonObj.put("msg","");
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            try {
                                resJsonObj.put("data","");
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            UnityPlayer.UnitySendMessage(unityMessageReceiver, "EMALogoutCallBack", resJsonObj.toString());
                        }
                    }
                }, "YOUR_APP_KEY");
            }
        });
    }

    //login
    public static void login(final Activity activity,String reciver){
        unityMessageReceiver = reciver;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only starts the login flow; its outcome is reported by the listener registered
                // in initialize, not here.
                EmaSdk.getInstance().login();
            }
        });
    }

    //logout
    public static void logout(final Activity activity,String reciver){
        unityMessageReceiver = reciver;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only starts logout; the resulting code is handled by the initialize listener.
                EmaSdk.getInstance().logout();
            }
        });
    }

    //GetProducts
    public static void GetProducts(final Activity activity,String reciver){
        unityMessageReceiver = reciver;
        // Runs on a worker thread instead of the UI thread, and the reply to Unity is sent from
        // that thread.
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                List<String> strList = EmaSdk.getInstance().getProductList();
                Integer code= 0;
                String data="";

                // A null list yields code 1 with empty data, while an empty list still yields code
                // 0 with empty data. Items are joined with "~~~", so ["p1","p2"] becomes
                // "p1~~~p2".
                if(strList != null){
                    code = 0;
                    for(int i=0;i<strList.size();i++){
                        if(i==0){
                            data=strList.get(i);
                        }else {
                            data += "~~~" + strList.get(i);
                        }
                    }
                }else {
                    code = 1;
                }

                JSONObject resJsonObj = new JSONObject();
                try {
                    resJsonObj.put("code",code);
                }catch (Exception e){
                    e.printStackTrace();
                }
                try {
                    resJsonObj.put("msg","");
                }catch (Exception e){
                    e.printStackTrace();
                }
                try {
                    resJsonObj.put("data",data);
                }catch (Exception e){
                    e.printStackTrace();
                }
                UnityPlayer.UnitySendMessage(unityMessageReceiver, "EMAGetProductsCallBack", resJsonObj.toString());
            }
        });

    }

    //Pay
    public static void Pay(final Activity activity,String reciver,final String productId,final String serverId,final String roleId,final String extend){
        unityMessageReceiver = reciver;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //consume_now
                HashMap<String, String> params = new HashMap<>();
                // Every order is for one unit with consume_now set to "true", and the caller's
                // extend text is passed as custom_data.
                params.put("server_id",serverId);
                params.put("quantity","1");
                params.put("product_id",productId);
                params.put("role_id",roleId);
                params.put("custom_data",extend);
                params.put("consume_now","true");
                EmaSdk.getInstance().pay(params, new EmaSDKListener() {
                    @Override
                    public void onCallBack(int result, String msg) {
                        // Codes 400 to 403 get a toast, but every code, listed or not, is
                        // forwarded as EMAPayCallBack with empty msg and data, so Unity has to
                        // read the code itself.
                        switch (result){
                            case 400:
                                ToastHelper.toast(activity,"支付成功");
                                break;
                            case 401:
                                ToastHelper.toast(activity,"支付失败");
                                break;
                            case 402:
                                ToastHelper.toast(activity,"订单取消");
                                break;
                            case 403:
                                ToastHelper.toast(activity,"订单重复");
                                break;
                        }
                        JSONObject resJsonObj = new JSONObject();
                        try {
                            resJsonObj.put("code",result);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        try {
                            resJsonObj.put("msg","");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        try {
                            resJsonObj.put("data","");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        UnityPlayer.UnitySendMessage(unityMessageReceiver, "EMAPayCallBack", resJsonObj.toString());
                    }
                });
            }
        });
    }

    //CostPay
    public static void CostPay(final Activity activity,String reciver){
        unityMessageReceiver = reciver;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Asks the SDK to consume purchases already made; nothing is sent to Unity from
                // this method.
                EmaSdk.getInstance().consumeHad();
            }
        });
    }
}
