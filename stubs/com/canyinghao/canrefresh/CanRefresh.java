// Stand-in for CanRefresh (com.canyinghao.canrefresh), which is not served: what CanRefreshLayout
// tells its header and footer views as a pull goes on.
package com.canyinghao.canrefresh;

public interface CanRefresh {

    /** A pull has started. */
    void onPrepare();

    /** The pull moved; 1 or more means far enough that releasing starts the refresh. */
    void onPositionChange(float percent);

    /** Released far enough: refreshing or loading now. */
    void onRelease();

    /** The refresh or load has finished. */
    void onComplete();

    /** Back at rest, hidden. */
    void onReset();
}
