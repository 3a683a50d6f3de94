/*
 * Turns payment responses into objects. splitToJson and parseAliPayResult read a
 * separator-delimited key=value string, while fromJson2 maps JSON onto a typed object with Gson,
 * reading only fields marked @Expose.
 */
package com.evdavan.pay.request;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evdavan.pay.bean.PayResult;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultParser
{
    /**
     * Splits the text on the separator, which String.split treats as a regular expression. Each
     * key is the text before the first "=" and the value is everything after it, so values may
     * contain "=". Example: "a=1;b=x=y" on ";" gives a=1 and b=x=y. An item with no "=" throws
     * inside the loop, and the catch keeps the entries read so far while dropping the rest.
     */
    public static JSONObject splitToJson(String resultStr, String seprator) {
        JSONObject jsonObject = new JSONObject();
        try {
            String[] splitResultStr = resultStr.split(seprator);/*分割得到最终信息*/

            for (int i = 0; i < splitResultStr.length; i++) {

                String[] itemStr = splitResultStr[i].split("=");

                String value = splitResultStr[i].substring(itemStr[0].length() + 1);

                jsonObject.put(itemStr[0], value);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Reads resultStatus, memo and result, dropping the first and last character of each non-empty
     * value, so "{12}" gives status 12. A missing key makes getString throw JSONException, and the
     * whole result becomes null.
     */
    public static PayResult parseAliPayResult(String result) {
        PayResult payResult;
        try {
            payResult = new PayResult();
            JSONObject resultJson = splitToJson(result, ";");
            String resultStatus = resultJson.getString("resultStatus");
            if (!TextUtils.isEmpty(resultStatus)) {
                payResult.setResultStatus(Integer.valueOf(resultStatus.substring(1, resultStatus.length() - 1)).intValue());
            }

            String memo = resultJson.getString("memo");
            if (!TextUtils.isEmpty(memo)) {
                payResult.setMemo(memo.substring(1, memo.length() - 1));
            }

            String resultContent = resultJson.getString("result");
            if (!TextUtils.isEmpty(resultContent)) {
                payResult.setResult(resultContent.substring(1, resultContent.length() - 1));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            payResult = null;
        }
        return payResult;
    }

    /**
     * Builds a new Gson on each call. Malformed JSON raises Gson's unchecked exceptions rather
     * than JSONException; the callers in PayApi catch Exception, which covers both.
     */
    public static <T> T fromJson2(String data, TypeToken<T> typeToken) throws JSONException {
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();/*只解析带@Expose注解的字段*/
        T t = gson.fromJson(data, typeToken.getType());/* json转化成type类型*/
        return t;
    }
}
