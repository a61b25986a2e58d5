/*
 * Class with an addSubScript method like Hier's, without implementing Hier.
 */
package de.zenvidex.oscar;

public class HierScriptItem {

  public HierScriptItem() {
  }

  public void addSubScript(ScriptItem item) {

  }

}
