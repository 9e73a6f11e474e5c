// Stand-in for the Chivox aiengine SDK (com.chivox.aiengine), which is not served: the return
// value of Engine calls. errId 0 means success; error holds the reason otherwise.
package com.chivox.aiengine;

public class RetValue {
    public int errId;
    public String error;

    public RetValue(int errId, String error) {
        this.errId = errId;
        this.error = error;
    }

    static RetValue ok() {
        return new RetValue(0, "");
    }

    @Override
    public String toString() {
        return "RetValue{errId=" + errId + ", error=" + error + "}";
    }
}
