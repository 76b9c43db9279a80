/*
 * Queries a trade's status from the ysepay gateway and turns the reply into a small JSON result.
 * fetchCheckResult runs submitCheckToYSServiceResult on a new single-thread executor and blocks
 * until the shared checkResult field is filled. submitCheckToYSServiceResult builds a signed
 * request from the query JSON, and sendQueryRequest posts it and maps the response to a resultCode
 * and resultMsg stored in checkResult.
 */
package core.query;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;

import core.query.EntityMap.ContentEntity;
import core.query.EntityMap.RequestEntity;
import core.query.util.DateFormatter;
import core.query.util.HttpRequest;
import core.query.util.RsaSigner;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

public class YSEPayServiceProvider {

    /**
     * Filled by sendQueryRequest or by a signing failure; nothing clears it.
     */
    private String checkResult;

    private Future<String> pendingTask;

    private String parseQueryResponse(JSONObject response) throws JSONException {

        JSONObject checkResultResponse = response.getJSONObject("ysepay_online_trade_query_response");

        String code = checkResultResponse.optString("code");

        // A code other than "10000" yields the sub_msg text; otherwise the whole response object
        // comes back as a string, which sendQueryRequest parses again.
        if (!"10000".equals(code)) {
            return checkResultResponse.optString("sub_msg");
        }

        return checkResultResponse.toString();
    }

    private void sendQueryRequest(String url, RequestEntity request) {

        String response = HttpRequest.send(url, request.getEntityString(true, false));

        try {

            JSONObject resultObj = new JSONObject(response);

            String responseString = parseQueryResponse(resultObj);

            JSONObject ysePayResponse = resultObj.optJSONObject("ysepay_online_trade_query_response");

            String code = ysePayResponse.optString("code");

            // A gateway failure is reported as resultCode "88", with sub_msg as the message.
            if (!"10000".equals(code)) {

                com.alibaba.fastjson.JSONObject resultObject = new com.alibaba.fastjson.JSONObject();
                resultObject.put("resultCode", "88");
                resultObject.put("resultMsg", responseString);
                checkResult = JSON.toJSONString(resultObject);
            } else {

                // For example, trade_status TRADE_SUCCESS gives "00", WAIT_BUYER_PAY gives "50",
                // and a missing or any other status gives "11".
                JSONObject data = new JSONObject(responseString);

                String payStatus = data.optString("trade_status");

                if (!TextUtils.isEmpty(payStatus) && "TRADE_SUCCESS".equals(payStatus)) {
                    com.alibaba.fastjson.JSONObject resultObj1 = new com.alibaba.fastjson.JSONObject();
                    resultObj1.put("resultCode", "00");
                    resultObj1.put("resultMsg", "支付成功");
                    checkResult = JSON.toJSONString(resultObj1);
                } else if (!TextUtils.isEmpty(payStatus) && "WAIT_BUYER_PAY".equals(payStatus)) {
                    com.alibaba.fastjson.JSONObject resultObj1 = new com.alibaba.fastjson.JSONObject();
                    resultObj1.put("resultCode", "50");
                    resultObj1.put("resultMsg", "取消支付");
                    checkResult = JSON.toJSONString(resultObj1);
                } else {
                    com.alibaba.fastjson.JSONObject resultObj1 = new com.alibaba.fastjson.JSONObject();
                    resultObj1.put("resultCode", "11");
                    resultObj1.put("resultMsg", "支付失败");
                    checkResult = JSON.toJSONString(resultObj1);
                }
            }

        } catch (JSONException e) {
            // Unparsable JSON, or a response without the query object, ends here as resultCode
            // "99".
            e.printStackTrace();
            com.alibaba.fastjson.JSONObject resultObject = new com.alibaba.fastjson.JSONObject();
            resultObject.put("resultCode", "99");
            resultObject.put("resultMsg", "解析异常");
            checkResult = JSON.toJSONString(resultObject);

        }
    }

    public String fetchCheckResult(final String queryJson) {

        // Any earlier task that was not cancelled blocks a new query, including one that has
        // completed, so an instance answers one query and later calls return "Error".
        if (pendingTask != null && !pendingTask.isCancelled()) {
            return TextUtil.identity("Error");
        }

        try {
            pendingTask = Executors.newSingleThreadExecutor().submit(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    submitCheckToYSServiceResult(queryJson);
                    // The submit call runs synchronously and normally fills checkResult before
                    // this point; nothing notifies this Callable, so each pass ends only by its
                    // 4-second timeout.
                    while (checkResult == null) {
                        synchronized (this) {
                            wait(4000);
                        }
                    }
                    return checkResult;
                }
            });

            // Blocks the calling thread until the task returns; an interrupt or a task exception
            // falls through to "Error".
            return pendingTask.get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }

        return TextUtil.identity("Error");
    }

    public void submitCheckToYSServiceResult(String queryJson) {

        // Gson maps fields by name, so the query JSON supplies out_trade_no, trade_no, partner_id
        // and password_partner_pacs12.
        QueryParam queryParam = new Gson().fromJson(queryJson, QueryParam.class);

        ContentEntity contentEntity = new ContentEntity();

        contentEntity.out_trade_no = queryParam.out_trade_no;
        contentEntity.shopdate = DateFormatter.formatNow("yyyyMMdd");
        contentEntity.trade_no = queryParam.trade_no;

        String contentMap = new Gson().toJson(contentEntity);

        RequestEntity request = new RequestEntity();
        request.putParams("method", "ysepay.online.trade.query");
        request.putParams("partner_id", queryParam.partner_id);
        request.putParams("timestamp", DateFormatter.formatNow("yyyy-MM-dd HH:mm:ss"));
        request.putParams("charset", "GBK");
        request.putParams("sign_type", "RSA");
        request.putParams("version", "3.0");
        request.putParams("biz_content", contentMap);

        try {
            // Signs the pre-sign string in GBK with a key file named after the partner id plus
            // ".pfx", opened with the password from the query.
            String sign = RsaSigner.sign(request.getPreSignString(), "GBK", queryParam.partner_id + ".pfx", queryParam.password_partner_pacs12);
            request.putParams("sign", sign);
        } catch (Exception e) {
            e.printStackTrace();
            // On a signing failure the request is still sent without a sign parameter, and
            // sendQueryRequest then replaces this value.
            checkResult = TextUtil.identity("Error");
        }

        sendQueryRequest("https://search.ysepay.com/gateway.do", request);
    }
}
