// Stand-in for the host program's module API: the values an AutoTopology action returns.
package cmf.psm.v1.moduleif.dto;

import java.util.Map;

public class ActionRetValsAutoTopology extends ActionRetValsBase {

    private Map<String, String> dict;
    private Map<String, Long> mcDict;

    public ActionRetValsAutoTopology() {
    }

    public void setDict(Map<String, String> dict) {
        this.dict = dict;
    }

    public void setMcDict(Map<String, Long> mcDict) {
        this.mcDict = mcDict;
    }
}
