/*
 * Builds an HTML form whose hidden inputs carry the given parameters, followed by a script that
 * submits that form as soon as it runs, so a browser sends them to the url.
 */
package esign.utils.httpclient;

import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

public class UrlSigner {

    /** an html form that sends the params to the url as hidden fields, submitted at once. */
    public static String signUrl(Map<String, String> params, String url, String method, String name) {
        StringBuilder html = new StringBuilder();
        html.append("<form name=\"").append(StringEscapeUtils.escapeHtml(name)).append("\" action=\"")
            .append(StringEscapeUtils.escapeHtml(url)).append("\" method=\"").append(method).append("\">");
        for (Map.Entry<String, String> param : params.entrySet()) {
            html.append("<input type=\"hidden\" name=\"").append(StringEscapeUtils.escapeHtml(param.getKey()))
                .append("\" value=\"").append(StringEscapeUtils.escapeHtml(param.getValue())).append("\"/>");
        }
        // The form name sits inside a quoted JavaScript string here, so it is escaped for
        // JavaScript rather than for HTML.
        html.append("</form><script>document.forms['").append(StringEscapeUtils.escapeJavaScript(name))
            .append("'].submit();</script>");
        return html.toString();
    }
}
