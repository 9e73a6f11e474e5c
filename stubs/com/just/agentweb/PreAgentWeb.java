// Stand-in for AgentWeb (com.just.agentweb), which is not served for the support library:
// the created AgentWeb before its first page is loaded.
package com.just.agentweb;

public class PreAgentWeb {

    private final AgentWeb agentWeb;
    private boolean ready;

    PreAgentWeb(AgentWeb agentWeb) {
        this.agentWeb = agentWeb;
    }

    public PreAgentWeb ready() {
        ready = true;
        return this;
    }

    /** Loads the URL (nothing when it is empty) and hands out the AgentWeb. */
    public AgentWeb go(String url) {
        if (!ready) {
            ready();
        }
        return agentWeb.go(url);
    }
}
