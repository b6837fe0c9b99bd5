// Stand-in for the host program's module API: reads a PSM spec document.
package cmf.psm.v1.spec;

import cmf.psm.v1.spec.conf.PsmConfigPsm;

import org.w3c.dom.Document;

public class PsmSpecifics {

    public PsmSpecifics() {
    }

    /** The spec document is an org.w3c.dom.Document whose root element is {@code <psm>}. */
    public Object analyzeDocument(Object specDocument) {
        return new PsmConfigPsm(((Document) specDocument).getDocumentElement());
    }
}
