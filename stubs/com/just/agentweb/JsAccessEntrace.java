// Stand-in for AgentWeb (com.just.agentweb), which is not served for the support library:
// calls JavaScript functions of the loaded page.
package com.just.agentweb;

public class JsAccessEntrace {

    private final AgentWeb agentWeb;

    JsAccessEntrace(AgentWeb agentWeb) {
        this.agentWeb = agentWeb;
    }

    /**
     * Evaluates {@code method('p1','p2',…)} in the page, each parameter as a quoted JS string.
     * Without parameters, {@code "f"} is called as {@code f()}, and a method that already holds its
     * call, such as {@code "getShareStatus(true)"}, is evaluated as given.
     */
    public void quickCallJs(String method, String... params) {
        final StringBuilder js = new StringBuilder(method);
        if (params != null && params.length > 0) {
            js.append('(');
            for (int i = 0; i < params.length; i++) {
                if (i > 0) {
                    js.append(',');
                }
                js.append(quote(params[i]));
            }
            js.append(')');
        } else if (method.indexOf('(') < 0) {
            js.append("()");
        }
        agentWeb.runOnMain(new Runnable() {
            @Override
            public void run() {
                agentWeb.getWebView().evaluateJavascript(js.toString(), null);
            }
        });
    }

    private static String quote(String value) {
        if (value == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("'");
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.append('\'').toString();
    }
}
