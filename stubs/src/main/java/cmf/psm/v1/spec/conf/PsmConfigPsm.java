// Stand-in for the host program's module API: the parsed root element of a PSM spec document.
package cmf.psm.v1.spec.conf;

import org.w3c.dom.Element;

public class PsmConfigPsm {

    private final Element root;

    public PsmConfigPsm(Element root) {
        this.root = root;
    }

    public Element getRoot() {
        return root;
    }
}
