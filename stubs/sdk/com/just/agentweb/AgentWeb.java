/* Stand-in for AgentWeb's AgentWeb (WebView wrapper): an empty type, used only as a field type. */
package com.just.agentweb;

public class AgentWeb {
}
