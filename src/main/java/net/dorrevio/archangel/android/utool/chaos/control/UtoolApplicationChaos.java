/*
 * Application entry for the Chaos build. On process start it runs the base setup, sets the log
 * tag, and registers the Chaos card game info, card table and deck table singletons. It also
 * supplies fixed values: the default picture ratio, the update check URL, the file provider
 * authority and the version text.
 */
package net.dorrevio.archangel.android.utool.chaos.control;

import net.dorrevio.archangel.android.utool.chaos.data.ChaosTCGCardInfoTable;
import net.dorrevio.archangel.android.utool.library.control.UToolApplication;
import net.dorrevio.archangel.android.utool.library.control.UtoolLog;
import net.dorrevio.archangel.android.utool.library.data.DeckTable;

public class UtoolApplicationChaos extends UToolApplication {

    /**
     * 1.4 is close to the 200 by 279 picture size: 279 / 200 is 1.395.
     */
    private static float mPictureRatio = 1.4f;

    private static final int   PICTURE_WIDTH    = 200;
    private static final int   PICTURE_HEIGHT    = 279;

    private static final boolean DEBUG = false;

    private static final String TAG = "UtoolApplicationChaos";

    @Override
    public void onCreate() {
        UtoolLog.LogI(DEBUG, TAG, "start onCreate");
        // Base setup runs first, and the singletons are registered after it, before any activity
        // starts, since Application.onCreate runs ahead of them.
        super.onCreate();
        UtoolLog.setTag("ChaosTCG");
        ChaosTCGCardGameInfo.Initialize(new ChaosTCGCardGameInfo());
        ChaosTCGCardInfoTable.Initialize(new ChaosTCGCardInfoTable());
        DeckTable.Initialize(new DeckTable(), "net.dorrevio.archangel.android.utool.chaos");
        UtoolLog.LogI(DEBUG, TAG, "end onCreate");
    }

    @Override
    protected float getDefaultPictureRaito() {
        return mPictureRatio;
    }

    @Override
    public String getCheckFileUrl() {
        return "http://utool.example/utool_db/chaostcg/info.txt";
    }

    @Override
    public String getFileProvider() {
        return "net.dorrevio.archangel.android.utool.chaos.fileprovider";
    }

    @Override
    public int getImageVersion() {
        return 0;
    }

    @Override
    protected String getVersionInfoString() {
        return
                "Ver 08.00.02" +
                        "<br />　・けものフレンズ対応" +
                        "<br /><br />";
    }


    /**
     * ダウンロード対応TCGかどうか？
     * @return 対応している場合はtrue。<br/>
     */
    @Override
    protected boolean isDownloadSupportTCG() {
        return true;
    }
}
