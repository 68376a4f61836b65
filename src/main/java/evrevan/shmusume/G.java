/*
 * Holds the game's process-wide state and helpers as static members: the Android activity, context
 * and resource handles, the shared play, save and config data objects with their load and save
 * wrappers, the loaded content package and catalog, and the in-app billing session. Constant
 * tables map screen layer names, event codes and sound indices to values and raw resources.
 * Billing runs in order: startSetupIab creates productList and the billing helper, then fetches
 * the inventory into mInventory asynchronously. Later unlock checks and product queries read that
 * inventory and the catalog, so loadCatalog and setup must come first. Other helpers pick font
 * sizes that fit the screen, build localized image paths, migrate old save data, and find or
 * launch other installed apps listed in the config data.
 */
package evrevan.shmusume;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;

import com.google.android.vending.licensing.LicenseChecker;
import com.kddi.market.alml.lib.ALMLClient;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import jp.co.evrevan.shmusume_g.R;

import pelreren.android.inappbilling.IabResult;
import pelreren.android.inappbilling.InAppBilling;
import pelreren.android.inappbilling.Inventory;
import pelreren.android.inappbilling.Purchase;
import pelreren.android.inappbilling.SkuDetails;
import pelreren.core.Sys;

import evrevan.shmusume.shanghai.ConfDataStruct;
import evrevan.shmusume.shanghai.PlayDataStruct;
import evrevan.shmusume.shanghai.SaveDataStruct;

public final class G {
    /**
     * _activity, _context and _resources are shared handles that must be assigned before any
     * method here reads files or resources or starts activities through them; nothing in this
     * class assigns them.
     */
    public static Activity _activity;
    public static Context _context;
    public static Resources _resources;
    public static boolean _active = false;
    /**
     * Set to true by bootOtherApplication right after it starts another app.
     */
    public static boolean _terminate = false;
    public static String GETPACKAGENAME;
    public static boolean bLisenceCheck = false;     

    public static final int FontColor1 = Color.rgb(192, 16, 160);
    public static final int FontColor2 = Color.rgb(255, 192, 192);
    public static int _frameCount = 0;
    /**
     * Chooses between the ja.lproj and en.lproj image folders in getImagePath.
     */
    public static boolean isLocaleJapanese = true;
    public static final int CHARACTER_LEVEL_MAX = 5;
    public static int _albumGirl = 0;
    public static int iLmode = 0;

    private static byte[] _cryptKey = null;

    /**
     * 暗号化キーを取得する.
     * @return key
     */
    public static byte[] getCryptKey() {
        // Built lazily on first call and cached, so every caller receives the same array and a
        // change by one caller changes the key for all.
        if (_cryptKey == null) {
            byte[] key1 = "kdtc4svt".getBytes();
            byte[] key2 = "UFWJU2JS".getBytes();
            // The 16 bytes interleave the two 8-byte literals: even positions take key1 bytes XOR
            // 1 and odd positions take key2 bytes XOR 2, so the last pass (i = 7) writes positions
            // 14 and 15.
            _cryptKey = new byte[16];
            _cryptKey[15] = 0;
            for (int i = 0; i < 8; ++i) {
                _cryptKey[i * 2 + 0] = (byte)(key1[i] ^ 1);
                _cryptKey[i * 2 + 1] = (byte)(key2[i] ^ 2);
            }
        }
        return _cryptKey;
    }
    
    
    /**
     * システム用のパッケージ名(固定).
     */
    public static final String DefaultPackageID = "shmusume02";
    /**
     * パッケージ情報.
     */
    private static Package _package = null;

    
    /**
     * パッケージ情報を参照する.<br>
     * 未ロード状態で実行してはいけない.
     */
    public static Package getPackage() {
        // Returns null until loadPackage has run, so callers must load a package first.
        return _package;
    }

    /**
     * String identifiers for screen layers; each constant's value, not its field name, is the
     * string that identifies the layer, and the values are all distinct.
     */
    public static final class LayerID {
        public static final String SeriesSelect    = "SeriesSelect";     
        ///< シリーズ選択
        public static final String PartSelect      = "PartSelect";     
        ///< パート選択
        public static final String GamePlay        = "GamePlay";     
        ///< ゲームプレイ用
        public static final String Options         = "Options";        
        ///< 環境設定用
        public static final String CharSelect      = "CharSelect";     
        ///< キャラクター選択用
        public static final String StaffRoll       = "StaffRoll";     
        ///< スタッフクレジット用
        public static final String TitleMenu       = "TitelMenu";     
        ///< タイトル用
        public static final String DeadEnd         = "DeadEnd";        
        ///< デッドエンド用
        public static final String ResumeConf      = "ResumeConf";     
        ///< 中断確認用
        public static final String Confirm         = "Confirm";        
        ///< 申し込み確認便
        public static final String Ending          = "Ending";        
        ///< エンディング
        public static final String Intermission    = "Intermission";     
        ///< 幕間
        public static final String LogoDisp        = "LogoDisp";        
        ///< ロゴ表示

        public static final String Loading         = "Loading";          
        ///< ロード中
        public static final String Starting        = "Starting";         
        ///< 起動中
        public static final String PackageDL       = "PackageDL";        
        ///< パッケージ申し込み確認便
        public static final String SeriesBuy       = "SeriesBuy";
        ///< シリーズ申し込み画面
        public static final String SoundSelect     = "SoundSelect";      
        ///< サウンド設定選択
        public static final String PlaySeriesSelect     = "PlaySeriesSelect"; 
        ///< シリーズ選択(新) 
        public static final String AlbumSeriesSelect    = "AlbumSeriesSelect";
        ///< シリーズ選択(ｱﾙﾊﾞﾑ)
        public static final String Album           = "Album"; 
        ///< ｱﾙﾊﾞﾑ
        public static final String Demo            = "Demo";    
        ///< デモ画面
        public static final String HowToPlay       = "HowToPlay";  
        ///< 遊び方
        public static final String TitleMenuCtrl   = "TitleMenuCtrl";     
        ///< タイトルメニューコントロール
        public static final String PlayingMenu     = "PlayingMenu";  
        ///< 対戦中メニュー
        public static final String Difficulty      = "Difficulty";  
        ///< 難易度設定
        public static final String Credits      = "Credits";  
        ///< ｸﾚｼﾞｯﾄ画面
        public static final String AlbumMenu       = "AlbumMenu";  
        ///< アルバムメニュー
        public static final String OptPaiSelect    = "OptPaiSelect";  
        ///< 牌種類選択
        public static final String OptBgmSelect    = "OptBgmSelect";  
        ///< BGM
        public static final String ChangeDiff      = "ChangeDiff";  
        ///< 難易度変更
        public static final String ClearDemo       = "ClearDemo";  
        ///< ｸﾘｱ・ﾃﾞﾓ共通(DynamicScene)
        public static final String LangSelect         = "LangSelect";  
        ///< 言語選択
        public static final String BackButton         = "BackButton";  
        ///< 「戻る」ボタンを押された場合はこのレイヤー以外のものは処理しない
    }
    
    /**
     * Sound indices into SoundID2's tables: BgmTitle 34 selects soundResId[34], PlayBgm holds the
     * four play BGM indices 36 to 39, and SePaiEffect holds the three tile effect indices 27 to
     * 29.
     */
    public static final class SoundID {
        public static final int BgmTitle  = 34;
        public static final int BgmSelect = 35;
        public static final int BgmEnd    = 40;
        public static final int SeTouch   = 24;
        public static final int SeCancel  = 25;
        public static final int SeSelect  = 26;
        public static final int SeSilence = 33;
        public static final int SeClear1  = 30;
        public static final int SeClear2 = 31;
        public static final int SeDeal   = 32;

        public static final int[] PlayBgm = { 36, 37, 38, 39 };
        /** 牌エフェクト音. */
        public static final int[] SePaiEffect = { 27, 28, 29};
    }

    /**
     * Byte-typed versions of the same indices: 0 to 23 are voices, 24 to 33 are effects and 34 to
     * 40 are BGM, and each index selects the entry at that position in soundPath and soundResId.
     */
    public static final class SoundID2 {
        public static final byte VOICE_001        = 0;
        public static final byte VOICE_002        = 1;
        public static final byte VOICE_003        = 2;
        public static final byte VOICE_004        = 3;
        public static final byte VOICE_005        = 4;
        public static final byte VOICE_006        = 5;
        public static final byte VOICE_007        = 6;
        public static final byte VOICE_008        = 7;
        public static final byte VOICE_009        = 8;
        public static final byte VOICE_010        = 9;
        public static final byte VOICE_011        = 10;
        public static final byte VOICE_012        = 11;
        public static final byte VOICE_013        = 12;
        public static final byte VOICE_014        = 13;
        public static final byte VOICE_015        = 14;
        public static final byte VOICE_016        = 15;
        public static final byte VOICE_017        = 16;
        public static final byte VOICE_018        = 17;
        public static final byte VOICE_019        = 18;
        public static final byte VOICE_020        = 19;
        public static final byte VOICE_021        = 20;
        public static final byte VOICE_022        = 21;
        public static final byte VOICE_023        = 22;
        public static final byte VOICE_024        = 23;
        public static final byte BGM_TITLE        = 34;
        public static final byte BGM_SELECT       = 35;
        public static final byte BGM_PLAY_00      = 36;
        public static final byte BGM_PLAY_01      = 37;
        public static final byte BGM_PLAY_02      = 38;
        public static final byte BGM_PLAY_03      = 39;
        public static final byte BGM_END          = 40;
        public static final byte SE_TOUCH         = 24;
        public static final byte SE_CANCEL        = 25;
        public static final byte SE_SELECT        = 26;
        public static final byte SE_SILENCE       = 33;
        public static final byte SE_CLEAR1        = 30;
        public static final byte SE_CLEAR2        = 31;
        public static final byte SE_DEAL          = 32;
        public static final byte SE_PAI_EFFECT_00 = 27;
        public static final byte SE_PAI_EFFECT_01 = 28;
        public static final byte SE_PAI_EFFECT_02 = 29;
        /**
         * The highest valid index; both tables below have 41 entries, so every index from 0 to
         * SOUND_MAX has a name and a resource.
         */
        public static final byte SOUND_MAX        = BGM_END;
        
        // サウンドのリソースファイル名
        private static final String[] soundPath = {
             "voice11.mp3"
            ,"voice12.mp3"
            ,"voice13.mp3"
            ,"voice14.mp3"
            ,"voice15.mp3"
            ,"voice21.mp3"
            ,"voice22.mp3"
            ,"voice23.mp3"
            ,"voice24.mp3"
            ,"voice25.mp3"
            ,"voice31.mp3"
            ,"voice32.mp3"
            ,"voice33.mp3"
            ,"voice34.mp3"
            ,"voice35.mp3"
            ,"voice16.mp3"
            ,"voice26.mp3"
            ,"voice36.mp3"
            ,"voice17.mp3"
            ,"voice27.mp3"
            ,"voice37.mp3"
            ,"voice18.mp3"
            ,"voice28.mp3"
            ,"voice38.mp3"
            ,""
            ,""
            ,""
            ,""
            ,""
            ,""
            ,""
            ,""
            ,""
            ,""
            ,""
            ,""
            ,""
            ,""
            ,""
            ,""
            ,""
        };
        
        // サウンドのリソースID
        private static final int[] soundResId = {
           R.raw.d19
          ,R.raw.d23
          ,R.raw.d21
          ,R.raw.d22
          ,R.raw.d20
          ,R.raw.a19
          ,R.raw.a23
          ,R.raw.a21
          ,R.raw.a22
          ,R.raw.a20
          ,R.raw.f19
          ,R.raw.f20
          ,R.raw.f21
          ,R.raw.f23
          ,R.raw.f22
          ,R.raw.d25
          ,R.raw.a26
          ,R.raw.f26
          ,R.raw.d24
          ,R.raw.a25
          ,R.raw.f25
          ,R.raw.fuyou_02
          ,R.raw.fuyou_02
          ,R.raw.fuyou_02
          ,R.raw.se2_g2
          ,R.raw.se4_g2
          ,R.raw.select
          ,R.raw.se5a_g2
          ,R.raw.se5b_g2
          ,R.raw.se5c_g2
          ,R.raw.se6_g2
          ,R.raw.se7_g2
          ,R.raw.se8
          ,R.raw.se_silence
          ,R.raw.m08_g2
          ,R.raw.m01_g2
          ,R.raw.m02_g2
          ,R.raw.m03_g2
          ,R.raw.m05_g2
          ,R.raw.m09_g2
          ,R.raw.m07_g2
       };

        /**
         * The assert only runs when assertions are enabled; otherwise an index outside 0 to 40
         * fails on the array access with ArrayIndexOutOfBoundsException.
         */
        public static int getSoundResId(int _idx) {
            assert(_idx >= 0 && _idx <= SOUND_MAX);
            return soundResId[_idx];
        }
        
        /**
         * Only voice indices 0 to 23 have file names; indices 24 to 40 return the empty string.
         */
        public static String getSoundName(int _idx) {
            assert(_idx >= 0 && _idx <= SOUND_MAX);
            return soundPath[_idx];
        }
    }
    
    //==========================================
    // クリアゲームログファイル用拡張名.
    //==========================================
    private static final String ClearLogFileNameExtension = "sds";
    /**
     * クリアゲーム情報ファイル名を取得する.
     */
    public static String getClearLogFileName() {
        // The name is "<PackageID>.sds": PackageID "shmusume02" gives "shmusume02.sds", and a null
        // PackageID would format as "null.sds", which is why isExistSDS checks for null first.
        return createClearLogFileName(PDS.PackageID);
    }
    /**
     * クリアゲーム情報ファイル名を作成する.
     */
    private static String createClearLogFileName(String _id) {
        return String.format("%s.%s", _id, ClearLogFileNameExtension);
    }
    
    //==========================================
    // アプリケーションのユーザ情報ファイル名.
    //==========================================
    public static final String ResumeFileName = "shmresume01.dat";

    //==========================================
    // CM画像ファイル名.
    //==========================================
    public static final String CMImageFileName = "cmimage.png";

    //==========================================
    // コンフィグデータファイル.
    //==========================================
    public static final String ConfigDataFileName = "cds";

    //==========================================
    // カタログファイル.
    //==========================================
    private static CatalogData _catalog = null;

    /**
     * カタログ情報を取得する.
     *
     * @return カタログ情報
     */
    public static CatalogData getCatalog() {
        return _catalog;
    }

    /**
     * カタログ情報をロード.
     */
    public static void loadCatalog() {
        _catalog = CatalogData.initFromFile();
    }
    
    /**
     * The loaders below fill these objects in place; replacing one, as changeCDS does, changes
     * what every later call sees.
     */
    public static PlayDataStruct PDS = new PlayDataStruct();
    public static SaveDataStruct SDS = new SaveDataStruct();
    public static ConfDataStruct CDS = new ConfDataStruct();

    /**
     * An instance method, so it needs a G object, yet it replaces the shared static CDS.
     */
    public void changeCDS(ConfDataStruct _cds){
        CDS = _cds;
    }
    
    //------------------------------------------
    // PDSの操作
    //------------------------------------------
    /**
     * PDS(Player Data Struct)を読み込む.
     */
    public static void loadPDS() {
        PDS.Load();
    }

    /**
     * PDSを保存する.
     */
    public static boolean savePDS() {
        // Passes on PDS.Save's result so the caller can tell whether saving worked.
        return PDS.Save();
    }

    /**
     * PDSを削除する.
     */
    public static void removePDSFile() {
        PDS.Remove();
    }
    
    /**
     * SDS(Save Data Struct)を読み込む.
     */
    public static void loadSDS() {
        // InitPlayData runs only when the file is missing; if the file exists but Load fails, SDS
        // stays as Load left it, unlike loadOnlySDS.
        if (isExistSDS()) {
            SDS.Load();
        } else {
            SDS.InitPlayData();
        }
    }

    
    /**
    * SDS(Save Data Struct)を読み込む.
     * 読込に失敗した場合は初期化する.
     * @return 読み込めた場合 true
     */
    public static boolean loadOnlySDS() {
        // Returns true only when the file existed and Load succeeded; a missing file and a failed
        // load both reset SDS through InitPlayData.
        boolean bRet = false;
        if (isExistSDS()) {
            bRet = SDS.Load();
            if (!bRet) {
                SDS.InitPlayData();
            }
        } else {
            SDS.InitPlayData();
        }
        return bRet;
    }
    
    /**
     * SDSを保存する.
     */
    public static void saveSDS() {
        // SDS.Save's result is discarded here.
        SDS.Save();
    }

    /**
     * すべての SDS を削除する.<br>
     * 拡張子が .sds のファイルをすべて削除する.
     */
    public static void removeAllSDS() {
        // Scans the app's private files directory; names without a dot are skipped, and the
        // extension must be exactly "sds" in that case, so "a.SDS" and "a.sds.bak" are kept.
        String[] fnames = _context.fileList();
        for (int i = 0; i < fnames.length; ++i) {
            String fname = fnames[i];
            int extPoint = fname.lastIndexOf(".");
            if (extPoint != -1) {
                String ext = fname.substring(extPoint + 1);
                if (ClearLogFileNameExtension.compareTo(ext) == 0)
                {
                    // sds ファイルを削除
                    File file = _context.getFileStreamPath(fname);
                    // Directories are left alone, and the result of delete is ignored, so a file
                    // that cannot be deleted is skipped silently.
                    if (!file.isDirectory()) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * SDS が存在しているか.
     */
    public static boolean isExistSDS() {
        boolean bRet = false;
        // Without a package ID there is no file name to test, so the result stays false.
        if (PDS.PackageID != null) {
            String   fname = getClearLogFileName();
            File     file  = _context.getFileStreamPath(fname);
            bRet = file.exists();
        }
        return bRet;
    }

    /**
     * CDSを読み込む.
     */
    public static void loadCDS() {
        // When the config file is missing, CDS keeps the values it already holds, such as those of
        // a freshly built ConfDataStruct.
        File file = _context.getFileStreamPath(ConfigDataFileName);
        if (file.exists()) {
            CDS.Load();
        }
    }
    
    /**
     * CDSを保存する.
     */
    public static boolean saveCDS() {
        return CDS.Save();
    }

    /**
     * Event codes come in groups: 0x1000xxxx for flow events such as loading, play phases, staff
     * roll and demo, and 0x02xxxxxx for selections, split by the middle bytes (0x0210 options,
     * 0x0220 album, 0x0230 sound switching, 0x0240 and 0x0242 package download and purchase).
     * StartLayer sits apart at 0x20000000.
     */
    public static final class Event {
        public static final int        StartLayer           = 0x20000000;
        public static final int        Starting             = 0x10000000;      

        public static final int        LoadComplete         = 0x10000101;              ///< ロード完了
        public static final int        LoadTouch            = 0x10000102;
        public static final int        TitleStart           = 0x10001000;
        public static final int        CharSelect           = 0x10001100;
        public static final int        Confirm              = 0x10001001;
        public static final int        DeadEnd              = 0x10003000;
        public static final int        StaffRoll            = 0x10005000;
        public static final int        StaffRollEnd         = 0x10005001;

        /**
         * Play-phase events all fall in 0x10002xxx, with the hundreds digit giving the phase from
         * start through level clear.
         */
        public static final int        PlaySetupPai         = 0x10002001; 
        public static final int        PlayResume           = 0x10002010; 
        public static final int        PlayStart            = 0x10002100; 
        public static final int        PlayTurnStart        = 0x10002200; 
        public static final int        PlayEffectEnd        = 0x10002300; 
        public static final int        PlayDeadEnd          = 0x10002400; 
        public static final int        PlayLevelClear       = 0x10002500; 
        public static final int        PlayDeal             = 0x10002002; 
        public static final int        ClearDemo            = 0x10004000; 
        public static final int        TouchScreen          = 0x10004001; 
        public static final int        WipeEnd              = 0x10004002; 

        public static final int SelectNewGame               = 0x02000100;
        public static final int SelectContinue              = 0x02000101;
        public static final int SelectHowtoplay             = 0x02000103;
        public static final int SelectAlbum                 = 0x02000104;
        public static final int SelectApp                   = 0x02000105;
        public static final int SelectOptions               = 0x02000102;
        public static final int SelectSaveExit              = 0x02000106;
        public static final int SelectUndo                  = 0x02001000;
        public static final int SelectRetry                 = 0x02001001;
        public static final int SelectReset                 = 0x02001002;
        public static final int SelectBackToSelect          = 0x02001003;
        public static final int SelectBackToTitle           = 0x02001004;

        public static final int SelectJapanese              = 0x02000000;
        public static final int SelectEnglish               = 0x02000001;
        public static final int SelectGirl                  = 0x02000300;
        public static final int SelectPart                  = 0x02000400;
        public static final int SelectEasy                  = 0x02000200;
        public static final int SelectNormal                = 0x02000201;
        public static final int SelectHard                  = 0x02000202;
        public static final int SelectDoNewGame             = 0x02000120;
        public static final int SelectNo                    = 0x02000111;
        public static final int SelectYes                   = 0x02000110;

        public static final int SelectBack                  = 0x0200FF00;
        public static final int SelectMenu                  = 0x0200FF01;
        public static final int SelectHelp                  = 0x0200FF02;

        public static final int OptionPai                   = 0x02100000;
        public static final int OptionSound                 = 0x02100001;
        public static final int OptionDifficulty            = 0x02100002;
        public static final int OptionCredit                = 0x02100003;
        public static final int OptionWeb                   = 0x02100004;
        public static final int AlbumVoice                  = 0x02200100;
        public static final int AlbumTouch                  = 0x02200101;
        public static final int AlbumSakura                 = 0x02200001;
        public static final int AlbumAyame                  = 0x02200000;
        public static final int AlbumByakuren               = 0x02200002;
        
        public static final int PagePrev                    = 0x02000510;
        public static final int PageNext                    = 0x02000511;
        public static final int TitleMenuUp                 = 0x02000500;
        public static final int TitleMenuDown               = 0x02000501;
        
        public static final int TouchPlayInfo               = 0x0200FF10;

        public static final int PaiRandom               = 0x02101000;
        public static final int PaiPop                  = 0x02101001;
        public static final int PaiClassic              = 0x02101002;
        public static final int PaiSunsoft              = 0x02101003;
        
        public static final int BgmRandom               = 0x02102000;
        public static final int Bgm1                    = 0x02102001;
        public static final int Bgm2                    = 0x02102002;
        public static final int Bgm3                    = 0x02102003;
        public static final int Bgm4                    = 0x02102004;
        
        public static final int SoundON                 = 0x02302000;
        public static final int SoundOFF                = 0x02302001;
        public static final int CHECK                   = 0x02302002;           // soundOnOff時のチェック用イベント
        public static final int SoundONOFFstart         = 0x02302003;
        
        public static final int PlaySoundResume         = 0x02800000;
        public static final int NarutoOn                = 0x02700000;
        public static final int NarutoOff               = 0x02700010;

        public static final int ThumbDLSuccess          = 0x02400300;
        public static final int ThumbDLFail             = 0x02400301;
        public static final int PackageDLStart          = 0x02400200;
        public static final int PackageDL               = 0x02400201;
        public static final int PackageDLEnd            = 0x02400202;
        public static final int PackageDLSuccess        = 0x02400203;
        public static final int PackageDLFail           = 0x02400204;

        public static final int BuyDone                 = 0x02420011;
        public static final int SeriesBuyBuyConfirm     = 0x02400100;
        public static final int SeriesBuySelectBack     = 0x02400101;
        public static final int SeriesBuySelectBuy      = 0x02400102;
        public static final int TransactionSuccess      = 0x02400103;
        public static final int TransactionFaild        = 0x02400104;
        public static final int PackageSelect           = 0x02420010;

        public static final int EventSeriesSelectInit   = 0x02400000;

    }
    
    public static final String _adMobAdUnitId = "YOUR_ADMOB_AD_UNIT_ID";      // AdMobの「パブリッシャーID」
    public static AdMobBanner _adMobBanner = null;

    public static boolean bDMGBA = false;
    
    //	==============================================================
    //	ライセンスチェック関連
    //	==============================================================
    public static LicenseChecker mChecker;
    public static ALMLClient mAlmlClient;

    public static final String BASE64_PUBLIC_KEY_A = "YOUR_BASE64_PUBLIC_KEY_A";
    public static final String BASE64_PUBLIC_KEY_G = "YOUR_BASE64_PUBLIC_KEY_G";
    public static final String BASE64_PUBLIC_KEY_T = "YOUR_BASE64_PUBLIC_KEY_T";
    
    /**
     * The key passed to InAppBilling when startSetupIab creates the billing helper.
     */
    private static final String _base64EncodedPublicKey = BASE64_PUBLIC_KEY_G;
    
    
    /**
     * Request code given to launchPurchaseFlow; the purchase result comes back to the activity
     * under this code and is handed to the helper through handleActivityResultIab.
     */
    private static final int IBA_REQUEST = 10001;
    /**
     * Assigned only by the inventory listener, so it stays null until the first successful query;
     * isUnlocked treats null as locked, while Unlock and getPurchase need it set.
     */
    private static Inventory mInventory;
    private static InAppBilling _inAppBilling = null;
    /**
     * Keyed by store product ID; startSetupIab creates it empty and setupProductInfo fills it.
     */
    public static HashMap<String, ProductInfo> productList = null;
    private static InAppBilling.QueryInventoryFinishedListener mGotInventoryListener
    = new InAppBilling.QueryInventoryFinishedListener() {
          @Override
          public void onQueryInventoryFinished(IabResult result, Inventory inv) {
              // On a failed query mInventory keeps its previous value, which is null if no query
              // has succeeded yet.
              if (result.isFailure()) {
                  return;
              }
              else {
                  mInventory = inv;

                  // Each purchase found is passed to Unlock, which adds it to this same inventory.
                  List<Purchase> list = mInventory.getAllPurchases();
                  for(Purchase purchase : list) {
                      Unlock(purchase);
                  }
              }
          }
    };

    
    public static byte[] HN = new byte[40];
    
    public static short[][] r_h_u = new short[134][5];
    public static short[][] r_h_d = new short[134][5];
    public static short[][] r_h_l = new short[134][3];
    public static short[][] r_h_r = new short[134][3];
    
    /////////////////////////////////////////////////////////////////////////
    
    /**
    * パッケージのロック状況.
    */
    public enum PkgStatus {
        // ロックされている
        PkgLocked,
        // 解除されている
        PkgUnlocked,
        // 解除されているが再申し込みが必要
        PkgReload;
    }

    /**
     * キャラクター画像の番号.
     */
    public final static int[] GirlResID = {
        Package.PackageFileIdxDefine.PNG_GIRL01
            ,Package.PackageFileIdxDefine.PNG_GIRL02
            ,Package.PackageFileIdxDefine.PNG_GIRL03
           };

    /**
     * キャラクター画像(マスク)の番号.
     */
    public final static int[] GirlMaskResID = {
        Package.PackageFileIdxDefine.PNG_GIRL01M
            ,Package.PackageFileIdxDefine.PNG_GIRL02M
            ,Package.PackageFileIdxDefine.PNG_GIRL03M
           };

    /**
     * 会話ボイスのサウンド番号.
     */
    public final static int[] TalkVoice = {
        0
            ,1
            ,2
            ,3
            ,4
            ,5
            ,6
            ,7
            ,8
            ,9
            ,10
            ,11
            ,12
            ,13
            ,14
           };

    /**
     * ロゴボイスのサウンド番号.
     */
    public final static int[] LogoVoice = {
        15
            ,16
            ,17
           };

    /**
     * タイトルボイスのサウンド番号.
     */
    public final static int[] TitleVoice = {
        18
            ,19
            ,20
           };

    /**
     * ゲームオーバーボイスのサウンド番号.
     */
    public final static int[] GameOverVoice = {
        21
            ,22
            ,23
           };

    
    
     /**
      * Seeded from the clock when the class loads, so the sequence differs between runs.
      */
     private static Random rand = new Random(System.currentTimeMillis());

     //------------------------------------------
     // 乱数の発生
     //------------------------------------------
     public static int Rand(int max) {
         // Keeps 16 random bits (the non-negative 31-bit value shifted right by 15 is 0 to 65535),
         // multiplies them by max and drops the low 16 bits, giving 0 to max-1 for a positive max.
         // For example, bits 49152 with max 4 give 196608 >> 16 = 3. The product overflows int
         // once max exceeds 32768.
         return ((rand.nextInt() & 0x7fffffff) >> 15) * max >> 16;
     }
 
    //------------------------------------------
    // フォントサイズの調査
    //------------------------------------------
    public static int FontSize24 = 24;
    /**
     * Default sizes used until CheckFontSize replaces them with sizes measured to fit.
     */
    public static int FontSize30 = 30;
    public static int FontSize32 = 32;
    public static int FontSize36 = 36;
    public static int FontSize42 = 42;
    public static int FontSizeHk = 30;
    /**
     * Each fontcheck string resource holds "start:min:maxWidth:maxHeight:sample". For each one,
     * the size steps down from start until both the sample text's line height and its width fit,
     * and the result goes into the FontSize field at the same table position.
     */
    public static void CheckFontSize() {
        final int WORK_COLUMN = 6;
         int[] WORK_TABLE = { R.string.fontcheck24,
                             R.string.fontcheck30,
                             R.string.fontcheck32,
                             R.string.fontcheck36,
                             R.string.fontcheck42,
                             R.string.fontcheckHk};
         Paint           paint = new Paint();

         paint.setStyle(Paint.Style.FILL);
         for(int i = 0; i < WORK_COLUMN; ++i) {
             // work[0] to work[3] are the numeric limits and work[4] is the text to measure; the
             // index i also selects the field the switch below writes.
             String[] work = _resources.getString(WORK_TABLE[i]).split(":");
             // A missing field or a non-numeric part throws, the catch swallows it, and that
             // FontSize field keeps its previous value.
             try{
                int iStrtSize = Integer.parseInt(work[0]);
                int iMinSize  = Integer.parseInt(work[1]);
                int iMaxWidth = Integer.parseInt(work[2]);
                int iMaxHigh  = Integer.parseInt(work[3]);
                int iFontSize;
                // 収まるサイズが無い場合は最小サイズになる
                for( iFontSize = iStrtSize; iFontSize > iMinSize; iFontSize-- ) {
                    int workHigh;
                    int workWidth;
                    // The loop stops at the first size that fits. If none fits, it ends with
                    // iFontSize equal to iMinSize without measuring that size: "30:20:..." tries
                    // 30 down to 21 and otherwise yields 20.
                    paint.setTextSize( iFontSize );
                    Paint.FontMetrics fm = paint.getFontMetrics();
                    // fm.top is negative because it lies above the baseline, so -top + bottom is
                    // the full line height in pixels.
                    workHigh = (int)(-fm.top + fm.bottom);
                    workWidth   = (int)paint.measureText(work[4]);
                    if( workHigh <= iMaxHigh && workWidth <= iMaxWidth ) {
                        break;
                    }
                }
                // Cases follow WORK_TABLE's order, so reordering the table requires reordering
                // these cases too.
                switch(i) {
                default:                        break;
                case 0: FontSize24 = iFontSize; break;
                case 1: FontSize30 = iFontSize; break;
                case 2: FontSize32 = iFontSize; break;
                case 3: FontSize36 = iFontSize; break;
                case 4: FontSize42 = iFontSize; break;
                case 5: FontSizeHk = iFontSize; break;
                }
             }catch(Exception e) {
             //ここに来ると計算異常だが、困るのでなにもしない。
             }
         }
     }

    public static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0 };

    
    /**
     * Migrates save data from the old format. It runs only when the current SDS shows no plays in
     * its first 15 PlayCount slots; it then loads the old log and deletes its file, and if the old
     * data records any play, it copies the results into SDS and saves.
     */
    public static void Convert_SDS() {
        int iW00;
        int iW01 = 0;
        for (iW00 = 0; iW00 < 15; ++iW00) { iW01 += SDS.PlayCount[iW00]; }

        if(iW01 > 0)    return;

        SDS_P.Load();

        
        // Deletion comes right after loading and before the emptiness check, so the old file is
        // removed even when it held no plays.
        OldClearLog.Delete();
        
        iW01 = 0;
        for (iW00 = 0; iW00 < 15; ++iW00) { iW01 += SDS_P.PlayCount[iW00]; }

        if(iW01 <= 0)   return; //初期状態であればなにもしない。
        
        
        //以下、実データだけを上書き
        SDS.ClearGirls = SDS_P.ClearGirls;
        SDS.ClearLevelCount = SDS_P.ClearLevelCount;
        SDS.ClearLevelFlag = SDS_P.ClearLevelFlag;
        // Both sides' PlayCount, ClearCount and BestTime arrays must have at least 15 entries, or
        // this loop throws.
        for (iW00 = 0; iW00 < 15; ++iW00) {
            SDS.PlayCount[iW00]= SDS_P.PlayCount[iW00];
            SDS.ClearCount[iW00]= SDS_P.ClearCount[iW00];
            SDS.BestTime[iW00]= SDS_P.BestTime[iW00];

        }
        SDS.Difficulty = SDS_P.Difficulty;
        SDS.Completed = SDS_P.Completed;

        // After the copy SDS shows plays, so a later call in the same run returns at the first
        // check.
        SDS.Save(); //保存しちゃう
    }

    
    /**
     * 旧形式セーブデータの変換用クラス
     */
    
    public static OldClearLog SDS_P = new OldClearLog();

    /**
     * appListBuf holds the full list of resolved activities; appList is the subset whose package
     * appears in CDS.LauncherMenu, built by listHavingApplication.
     */
    public static ArrayList<ResolveInfo> appListBuf = null;
    public static ArrayList<ResolveInfo> appList = null;
    
    //------------------------------------------
    // 他のアプリが起動可能か
    //------------------------------------------
    public static void listHavingApplication() {
        // appListBufが未設定の場合はスキップされる
        if (appListBuf != null) {
            // appList is rebuilt from scratch on each call; the early return below leaves it
            // empty.
            if (appList != null) { appList.clear(); appList = null; }
            appList = new ArrayList<ResolveInfo>();
            // With no launcher names configured, appList stays empty, so isHavingApplication finds
            // nothing.
            if (CDS.LauncherMenuName.length <= 0 || CDS.LauncherMenuName[0] == null) { return; }
            for (int iW00 = 0; iW00 < CDS.LauncherMenu.length; ++iW00) {
                for (int iW01 = 0; iW01 < CDS.LauncherMenu[iW00].length; ++iW01) {
                    for (int iW02 = 0; iW02 < appListBuf.size(); ++iW02) {
                        // Entry [1] of each launcher item is its package name. An activity is
                        // added once per matching menu item, so a package listed twice appears
                        // twice.
                        if (CDS.LauncherMenu[iW00][iW01][1].equals(appListBuf.get(iW02).activityInfo.packageName)) { appList.add(appListBuf.get(iW02)); }
                    }
                }
            }
        }
    }

    //----------------------------------------------------------------------
    // 既に起動可能なアプリかどうかを、適切に判断する
    //----------------------------------------------------------------------
    public static ResolveInfo isHavingApplication(int LauncherCat, int LauncherIdx) {
        // Linear search of appList that returns the first entry with the menu item's package, or
        // null; appList must already be built, since a null appList throws here.
        ResolveInfo bRet = null;
        String packageName = CDS.LauncherMenu[LauncherCat][LauncherIdx][1];
        for (int iW00 = 0; iW00 < appList.size(); ++iW00) {
            if (packageName.equals(appList.get(iW00).activityInfo.packageName)) { bRet = appList.get(iW00); break; }
        }
        return bRet;
    }
    
    //------------------------------------------
    // 他のアプリを起動させる
    //------------------------------------------
    public static void bootOtherApplication(int LauncherCat, int LauncherIdx) {
        ResolveInfo RI = isHavingApplication(LauncherCat, LauncherIdx);
        if (RI == null) { return; }
        // Explicit intent built from the package and activity class in the ResolveInfo; if
        // startActivity throws, _terminate stays false.
        Intent intent = new Intent();
        intent.setClassName(RI.activityInfo.packageName, RI.activityInfo.name);
        _context.startActivity(intent);
        _terminate = true;
    }

    // IBAの初回設定が終了した後の処理
    public static void Unlock(Purchase _purchase) {
        // Needs mInventory, which only a successful inventory query sets.
        mInventory.addPurchase(_purchase);
        
        return;
    }

    public static Purchase getPurchase(String _id){
        CatalogData catalog = getCatalog();
        // The catalog maps the item name to the store product ID, so loadCatalog must have run.
        String productId = catalog.getProductID(_id);
        
        return mInventory.getPurchase(productId);
    }
    
    /**
    * マーケットを経由して起動させる
    * @param LauncherCat 取得カテゴリ
    * @param LauncherIdx 取得インデックス
    */
    public static void goMarketOtherApplication(int LauncherCat, int LauncherIdx) {
        String packageName = CDS.LauncherMenu[LauncherCat][LauncherIdx][1];
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            _context.startActivity(intent);
        } catch (ActivityNotFoundException e){}
    }

    public static boolean isDefaultPackage(String _name) {
        boolean bRet = false;
        // null counts as the default package: null and "shmusume02" give true, "shmusume05" gives
        // false.
        if (_name == null || DefaultPackageID.compareTo(_name) == 0) {
            bRet = true;
        }
        return bRet;
    }
    
    /**
     * パッケージをロードする.
     *
     * @param _name パッケージ名
     */
    public static void loadPackage(String _name) {
        // The default package is read as a plain file and any other package as an encrypted file;
        // both are named "<name>.dat".
        if (isDefaultPackage(_name)) {
            _package = Package.initFromFile(String.format("%s.dat", DefaultPackageID));
        } else {
            _package = Package.initFromCryptFile(String.format("%s.dat", _name));
        }
    }
    
    /**
     * パッケージのロック状況を確認する.<br>
     * カタログデータが初期化されている前提
     * @param _name パッケージ名
     */
    public static PkgStatus isUnlocked(String _name)
    {
        // The default package is always unlocked. Any other package stays locked unless mInventory
        // holds a purchase for the catalog's product ID; it is then unlocked if "<name>.dat"
        // exists in private storage, or PkgReload if it does not.
        PkgStatus result = PkgStatus.PkgLocked;
        if (isDefaultPackage(_name)) {
            // デフォルトパッケージは常に解除済み
            result = PkgStatus.PkgUnlocked;
        } else {
            CatalogData catalog = getCatalog();
            String productId = catalog.getProductID(_name);
            
            //  購入の確認
            if(mInventory != null && mInventory.hasPurchase(productId)) {
                //  購入済みだったらファイルの有無を調べる
                File file = _context.getFileStreamPath(String.format("%s.dat", _name));
                if (file.exists()) {
                    result = PkgStatus.PkgUnlocked;
                } else {
                    // ファイルが存在しないが、解除されている場合は再申し込みさせる
                    result = PkgStatus.PkgReload;
                }
            }
        }
        return result;
    }


    // ==================================================
    // IAB用のメソッド群
    // ==================================================
    public static void startSetupIab(Context _context) {
        // productList is replaced on every setup, which drops earlier entries; the _context
        // parameter hides the static field and is only passed to the billing helper.
        productList = new HashMap<String, ProductInfo>();
        _inAppBilling = new InAppBilling( _context, _base64EncodedPublicKey );
        _inAppBilling.enableDebugLogging( bDMGBA );
        _inAppBilling.startSetup( new InAppBilling.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) 
            {
                if( result.isSuccess() ) {
                    // After a successful setup the inventory is queried without SKU details
                    // (false) and handed to mGotInventoryListener; a failed setup leaves
                    // mInventory null.
                    _inAppBilling.queryInventoryAsync( false, mGotInventoryListener );
                }
            }
        } );
    }

    // 複数のパッケージ情報の問い合わせ
    public static void requestPurchaseItemIab( final String[][] _series_id_set ) {
        // Filling productList first gives every product ID queried below a ProductInfo, because
        // the callback uses productList.get(productId) without a null check.
        setupProductInfo( _series_id_set );
        CatalogData catalog = getCatalog();
        final ArrayList<String> producIds = new ArrayList<String>();

        for( int i = 0; i < _series_id_set.length; ++i ) {
            for( int j = 0; j < _series_id_set[i].length; ++j ) {
                // Series id "05" becomes item "shmusume05", and the catalog turns that into the
                // store product ID.
                String itemID = String.format("shmusume%s", _series_id_set[i][j]);
                String productId = catalog.getProductID(itemID);
                producIds.add( productId );
            }
        }
        // With an empty set, no query is sent and the entries just reset stay in PIGetData.
        if( producIds.size() > 0 ) {
            _inAppBilling.queryInventoryAsync( true, producIds, new InAppBilling.QueryInventoryFinishedListener(){
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                    // On failure every entry keeps the PIGetData state set by setupProductInfo.
                    if( !result.isFailure() ) {
                        for( String productId : producIds ) {
                            SkuDetails details = inv.getSkuDetails( productId );
                            Purchase purchase = inv.getPurchase( productId );
                            ProductInfo info = productList.get( productId );
                            // Store details supply price, title and description and mark the entry
                            // PISell; without details it becomes PINotSell.
                            if( details != null ) {
                                info.setPrice( details.getPrice() );
                                info.setTitle( details.getTitle() );
                                info.setDesc( details.getDescription() );
                                info.setState( ProductInfo.PIState.PISell );
                            } else {
                                info.setState( ProductInfo.PIState.PINotSell );
                            }
                            // A purchase overrides the sell state. isUnlocked checks mInventory
                            // rather than this query's inv, so PIReload appears only when the
                            // stored inventory has the purchase and the package file is missing;
                            // every other purchased case becomes PIBought.
                            if( purchase != null ) {
                                PkgStatus state = isUnlocked(info.getItemId());
                                if (state == PkgStatus.PkgReload) {
                                    info.setState(ProductInfo.PIState.PIReload);
                                } else {
                                    info.setState(ProductInfo.PIState.PIBought);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    public static void requestInventoryIab( List<String> _product_list, InAppBilling.QueryInventoryFinishedListener listener ) {
        _inAppBilling.queryInventoryAsync( true, _product_list, listener );
    }

    public static void requestPurchaseIab( String _product_id, InAppBilling.OnIabPurchaseFinishedListener listener ) {
        // Starts the purchase from the shared _activity under IBA_REQUEST; _inAppBilling must
        // already exist from startSetupIab.
        _inAppBilling.launchPurchaseFlow( _activity, _product_id, IBA_REQUEST, listener );
    }

    /**
     * The null guard lets this run before setup; _inAppBilling is not cleared afterwards.
     */
    public static void disposeIab() {
        if( _inAppBilling != null ) {
            _inAppBilling.dispose();
        }
    }

    /**
     * Assumes setup has run, and returns the helper's answer on whether it handled this result.
     */
    public static boolean handleActivityResultIab( int requestCode, int resultCode, Intent data ) {
        return _inAppBilling.handleActivityResult( requestCode, resultCode, data);
    }

    //  productListを生成する
    private static void setupProductInfo( String[][] _series_id_set ) {
        // Works on productList directly, so startSetupIab must have created it first.
        HashMap<String, ProductInfo> list = productList;
        CatalogData catalog = getCatalog();
        for( int i = 0; i < _series_id_set.length; ++i ) {
            for( int j = 0; j < _series_id_set[i].length; ++j ) {
                String itemID = String.format("shmusume%s", _series_id_set[i][j]);
                String productId = catalog.getProductID(itemID);
                ProductInfo info;
                // An existing entry for the same product ID is reused and reset, so repeated
                // requests create no duplicates, but any fetched price is cleared until the new
                // query answers.
                if( list.containsKey( productId ) ) {
                    info = list.get( productId );
                } else {
                    info = new ProductInfo();
                }
                info.setItemId( itemID );
                info.setTitle( catalog.getTitle(itemID) );
                info.setDesc( catalog.getInfoText(itemID) );
                // The empty price and the PIGetData state mark the entry as waiting for store
                // data.
                info.setPrice( "" );
                info.setPriceLocale( "" );
                info.setState( ProductInfo.PIState.PIGetData );
                info.setProductId( productId );
                list.put( productId, info );
            }
        }
    }
    
    //------------------------------------------
    // 画像ファイルパスの作成
    //------------------------------------------
    public static String getImagePath(String _fname)
    {
        // Names listed here get a shared path with no language folder.
        final String[] nonLocalizeNameList = {
                 "BgFrame"
        };

        String localizePath = "";
        String baseName     = _fname;
        String ext          = "png";
        boolean    isLocale    = true;

        // Without an extension, "png" is assumed; otherwise the name is split at its last dot, so
        // "Title.png" becomes "Title" and "png".
        int extPoint = _fname.lastIndexOf(".");
        if (extPoint != -1) {
            baseName    = _fname.substring(0, extPoint);
            ext         = _fname.substring(extPoint + 1);
        }
        
        //  ローカライズ禁止項目チェック
        for (int i = 0; i < nonLocalizeNameList.length; i++) {
            if(nonLocalizeNameList[i].compareTo(baseName) == 0) {
                isLocale = false;
                break;
            }
        }
        // Localized names go under ja.lproj/ when isLocaleJapanese is set and under en.lproj/
        // otherwise.
        if (isLocale) {
            if (isLocaleJapanese) {
                localizePath = "ja.lproj/";
            } else {
                localizePath = "en.lproj/";
            }
        }

        if (Sys._view.GetScaleType() != Sys._view.ScaleType_HVGA) { baseName = baseName + "@2x"; }


        return "Images/"+ localizePath + baseName + "." + ext;
    }
}
