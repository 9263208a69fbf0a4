/*
 * Static helpers that deliver events and messages to a WebViewBridge. A map is sent as a JSON
 * event, a JSON object as a named message, and the other two helpers build a script string that
 * the bridge evaluates.
 */
package unnamed;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsEventDispatcher {
    public static void sendMapEvent(WebViewBridge webView, String evt, Map map) {
        JSONObject json;
        try {
            json = JsonConverter.getInstance().convert(map);
        } catch (JSONException e) {
            Logger.error("Could not convert parameters to JSON.");
            return;
        }
        webView.sendEvent(evt, json);
    }

    public static void sendJsonMessage(WebViewBridge webView, String name, JSONObject json) {
        webView.sendMessage(name, json.toString());
    }

    public static void dispatchAfmaEvent(WebViewBridge webView, String event, JSONObject json) {
        String jsonText = json.toString();
        StringBuilder builder = new StringBuilder();
        // The empty fallback function keeps the script from failing when the page has no
        // window.AFMA_ReceiveMessage. Example: event "foo" with {"a":1} gives
        // (window.AFMA_ReceiveMessage || function() {})('foo',{"a":1});
        builder.append("(window.AFMA_ReceiveMessage || function() {})('");
        builder.append(event);
        builder.append("',");
        builder.append(jsonText);
        builder.append(");");
        Logger.debug("Dispatching AFMA event: ".concat(builder.toString()));
        webView.evaluateJs(builder.toString());
    }

    public static void invokeJsFunction(WebViewBridge webView, String function, String arguments) {
        // Example: function "cb" with arguments "1,2" evaluates cb(1,2); in the page.
        webView.evaluateJs(function + "(" + arguments + ");");
    }
}
