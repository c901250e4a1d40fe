/*
 * Wraps a native ADAS library in a singleton whose state lives mostly in static fields. The static
 * initializer loads the native library once and records any failure as an error code. initAdas
 * validates its arguments, swaps in a debug broadcast receiver and stores the callback and
 * context. It then hands off to initAdasInternal, which chooses the parameters, calls native init
 * and, on success, creates a single-thread executor and marks init complete. finishAdasInternal
 * queues a FinishThread on that executor and shuts the executor down; the task runs native finish,
 * clears the init flag, optionally clears the stored state and reports to the callback.
 */
package com.renvetro.adas.util;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvetro.adas.detection.FC_CALIBRATION;
import com.renvetro.adas.receiver.Receiver;

import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * ライブラリ実装用ユーティリティクラス
 */
public class Util {
    private static final String TAG = Util.class.getSimpleName();

    // MARK: private static variable.
    private static Util sOurInstance = new Util();
    /**
     * Stays 0 when the native library loaded; otherwise initAdasInternal returns this code
     * unchanged, so every init attempt fails for the life of the process.
     */
    private static int sLibraryLoadErrorCode ;
    /**
     * Set true only after native init succeeds and set false in FinishThread.run whatever the
     * native finish result; initAdas refuses to run while it is true.
     */
    private static final AtomicBoolean sIsCompletedInit = new AtomicBoolean( false );

    private static Context sContext;
    private static AdasCallback sAdasCallback;
    /**
     * Created on the first successful init and set to null once a finish task is submitted, so
     * finishAdasInternal treats null as "nothing to finish".
     */
    private static ExecutorService sPool;
    /**
     * Parameters from the last init that was not started by the debug receiver, or forced debug
     * parameters; the getter hands out clone() results, not this field.
     */
    private static FC_PARAMETER sFcParamNormalMode;
    private static Receiver sDebugReceiver;
    /**
     * True from the moment a finish task is submitted until that task's run() ends, or until
     * submission fails.
     */
    private final AtomicBoolean mIsFinishNow = new AtomicBoolean( false );

    // MARK: Getter

    /**
     * シングルトンインスタンスを取得する
     *
     * @return シングルトンインスタンス
     */
    @NonNull
    public static synchronized Util getInstance() {
        if( null == sOurInstance ){
            Logger.enter( "sOurInstance == null" );
            sOurInstance = new Util();
        }
        return sOurInstance;
    }


    /**
     * Null before the first successful init and again after a finish has been requested.
     */
    public ExecutorService getEsPool() {
        return sPool;
    }

    public boolean getIsFinishNow() {
        return mIsFinishNow.get();
    }

    /**
     * Context を返却する。
     *
     * @return Context
     */
    @Nullable
    public Context getApplicationContext() {
        if(null == sContext){
            Logger.enter("(Util.sContext == null) ");
            return null;
        }
        return sContext;
    }

    /**
     * ADASCallback の Getter
     *
     * @return optAdasCallback  Optional インスタンス
     */
    @Nullable
    public Optional<AdasCallback> getAdasCallback() {
        // Empty before initAdas has stored a callback and after a full, successful finish clears
        // it.
        return Optional.ofNullable( sAdasCallback );
    }

    /**
     * ADAS 初期化時の FC パラメータを返却する。
     *
     * @return FC パラメータ
     */
    @Nullable
    public FC_PARAMETER getFcParameterNormalMode() {
        if( null == sFcParamNormalMode ){
            Logger.enter( "(Util.sFcParamNormalMode == null)" );
            return null;
        }
        return sFcParamNormalMode.clone();
    }


    /**
     * コンストラクタ
     * <p>
     * シングルトンクラスのためインスタンスは getInstance() から取得すること。
     * </p>
     */
    private Util() {}

    static {
        // Load the native library
        Logger.enter();
        Logger.enter("Starting Util Static:" + LibraryInfo.VERSION_CODE + "/" + LibraryInfo.VERSION_NAME);
        DebugLogUtil.sdFileCheck();
        // Zero means success; each catch below replaces it with a distinct code, and any other
        // Throwable from loading propagates out of class initialization.
        sLibraryLoadErrorCode = 0;
        try {
            Logger.enter( "Adas Util static Function. LoadLib." );
            DebugLogUtil.debugEnableSecurityException();
            System.loadLibrary(Constant.TARGET_API_SO_NAME);
        } catch (final SecurityException e1) {
            Logger.e(e1);
            sLibraryLoadErrorCode = Constant.ADAS_ERROR_LIB_LOAD_SECURITY_EXCEPTION;
        } catch (final UnsatisfiedLinkError e2) {
            Logger.e(e2);
            sLibraryLoadErrorCode = Constant.ADAS_ERROR_LIB_LOAD_UNSATISFIED_LINK_ERROR;
        } catch (final NullPointerException e3){
            Logger.e( e3 );
            sLibraryLoadErrorCode = Constant.ADAS_ERROR_INIT_UNDEFINED;
        }
    }

    // MARK: native interfaces
    /**
     * ADAS ライブラリの初期化(JNI）
     *
     * @param aFcParameter ADAS ライブラリ利用の初期値
     * @return 成功時は 0, 失敗時はエラーコード
     */
    @Keep
    private native int initAdasLib(@NonNull final FC_PARAMETER aFcParameter );

    /**
     * ADAS ライブラリの終了処理 (JNI）
     *
     * @param aFcCalibration 現在のカメライメージパラメータ
     * @return 成功時は 0, 失敗時はエラーコード
     */
    @Keep
    private native int finishAdasLib( @NonNull final FC_CALIBRATION aFcCalibration );


    /**
     * ADAS ライブラリ の初期化処理
     *
     * @param aFcParameter  ADAS ライブラリ利用の初期値
     * @param aAppContext  アプリケーションコンテキスト
     * @param aAdasCallback ADAS サービスコールバック Interface
     * @return 成功時 0 失敗時はエラーコード
     * @see AdasCallback
     */
    public synchronized int initAdas(@NonNull final FC_PARAMETER aFcParameter,
                                     @NonNull final Context aAppContext,
                                     @NonNull final AdasCallback aAdasCallback) {
        Logger.enter();
        DebugLogUtil.debugTemporarySavingVpxVpy( aFcParameter );
        DebugLogUtil.debugEnableInitParameterLogging(aFcParameter);
        DebugLogUtil.debugEnableSdLibLogAlwaysOn(aFcParameter);

        // Checked before the argument checks, so a second init returns the already-complete code
        // even when given null arguments.
        if( true == sIsCompletedInit.get() ){
            Logger.w(TAG + ':' + "ADAS_ERROR_INIT_ALREADY_COMPLETE.");
            return Constant.ADAS_ERROR_INIT_ALREADY_COMPLETE;
        }

        if( (null == aAdasCallback) || (null == aAppContext) ){
            Logger.w(TAG + ':' + "ADAS_ERROR_INIT_ARGUMENT_NULL.");
            return Constant.ADAS_ERROR_INIT_ARGUMENT_NULL;
        }

        if (aFcParameter.isInvalidateUnsignedVariable()) {
            Logger.w(TAG + ':' + "ADAS_ERROR_INIT_ARGUMENT_INVALID_UNSIGNED. :: " + aFcParameter);
            return Constant.ADAS_ERROR_INIT_FC_PARAMETER_INVALID;
        }

        // A receiver left from an earlier init is unregistered with the context stored then,
        // before the new one is registered with the new context.
        if( null == sDebugReceiver ) {
            sDebugReceiver = new Receiver() ;
        } else {
            sDebugReceiver.unregisterDebugBroadcastReceiver( sContext );
            sDebugReceiver = new Receiver() ;
        }
        sDebugReceiver.registerDebugBroadcastReceiver( aAppContext );

        // The callback and context are stored before native init runs, so they remain set even
        // when initAdasInternal later fails.
        Logger.d(TAG + ':' + "Set adasCallback");
        sAdasCallback = aAdasCallback;
        Logger.d(TAG + ':' + "Set appContext");
        sContext = aAppContext;

        return getInstance().initAdasInternal( aFcParameter );
    }


    /**
     * ADAS ライブラリ の初期化処理 (Internal)
     *
     * @param aFcParameter ADAS ライブラリ利用の初期値
     * @return 成功時 0 失敗時はエラーコード
     */
    private synchronized int initAdasInternal(@NonNull final FC_PARAMETER aFcParameter) {
        Logger.enter();

        FC_PARAMETER fcParam = aFcParameter ;

        // A library load failure is reported ahead of any parameter handling, because the native
        // methods below cannot be called without the library.
        if( (0 != sLibraryLoadErrorCode) ){
            Logger.w(TAG + ':' + "sLibraryLoadErrorCode error -Hex:" + Integer.toHexString(sLibraryLoadErrorCode));

            return sLibraryLoadErrorCode;
        }

        // When the receiver's debug flag is set, its parameters replace the caller's, and the null
        // check below applies to them.
        if( Receiver.getDebugFlag() ) {
            fcParam = Receiver.getFcParameterDebugMode();
        }

        if (null == fcParam) {
            Logger.w(TAG + ':' + "ADAS_ERROR_INIT_ARGUMENT_NULL.");
            return Constant.ADAS_ERROR_INIT_ARGUMENT_NULL;
        }

        int resultInitAdas ;

        Logger.d(TAG + " synchronized:start initAdasLib.");

        // The normal-mode snapshot is taken only when init was not started in debug mode, so a
        // debug-started init keeps the earlier snapshot.
        if( false == Receiver.isDebugModeStartInitNow() ){
            sFcParamNormalMode = fcParam.clone();
        }

        // Forced debug parameters, when present, override both the snapshot and the parameters
        // passed to native init.
        FC_PARAMETER debugFcParam = DebugLogUtil.debugEnableForceDebugMode();
        if (null != debugFcParam) {
            sFcParamNormalMode = debugFcParam.clone();
            fcParam = debugFcParam.clone();
        }

        DebugLogUtil.debugChangeCalibrationVpxVpy( fcParam );
        // ライブラリの呼び出し
        int resultInitAdasLib = getInstance().initAdasLib( fcParam );

        // Maps the raw native result into this library's error codes; only a converted 0 counts as
        // success below.
        resultInitAdas = Constant.convertFc2ErrorCode(resultInitAdasLib, Constant.CONVERT_ADAS_INIT);

        DebugLogUtil.debugEnableInitParameterLogging(fcParam);

        // The executor and completion flag are set up only on success, so a failed init leaves
        // finishAdasInternal returning 0 as if already finished.
        if (0 == resultInitAdas) {
            if (null == sPool) {
                sPool = Executors.newSingleThreadExecutor();
            }

            Logger.i("Util.sIsCompletedInit.set(true)");
            sIsCompletedInit.set(true);
            Logger.i("Util.sIsCompletedInit.set(true) -- FINISH. ");
        }

        Logger.d(TAG + " synchronized:result initAdasLib :: " + resultInitAdas);

        return resultInitAdas;
    }

    /**
     * ADAS ライブラリ のファイナッシュ処理
     *
     * @return 成功時 0 失敗時はエラーコード
     */
    public synchronized int finishAdas() {
        Logger.enter();
        // Requests a full finish with a FinishThread built from the currently stored callback.
        return getInstance().finishAdasInternal( true, null );
    }

    /**
     * ADAS ライブラリ の終了処理 (Internal)<br>
     * {@link FinishThread}クラスのスレッドとしてライブラリを終了する。<br>
     *
     * @param aIsAllFinish true で完全終了
     * @param aFinishThread null 以外のとき、このスレッドで終了処理を行う
     * @return 成功時 0 失敗時はエラーコード
     */
    public synchronized int finishAdasInternal(final boolean aIsAllFinish, FinishThread aFinishThread ) {
        Logger.enter();

        // Also reached on a second finish call, since the first one nulls the pool after
        // submitting.
        if (null == sPool) {
            Logger.w("Util.sPool == null !!, so already finished.");
            return 0;
        }

        int result = 0;
        try {
            Logger.i("try-Util.sPool.submit(new FinishThread(aIsAllFinish:" + aIsAllFinish + "));");
            Logger.i("mIsFinishNow.set(true)");
            // Set before submission so getIsFinishNow already reports true while the task is still
            // queued.
            getInstance().mIsFinishNow.set( true );
            Logger.i("mIsFinishNow.set(true) -- FINISH.");
            if( null == aFinishThread ){
                sPool.submit(new FinishThread(aIsAllFinish));
            } else {
                sPool.submit( aFinishThread )  ;
            }
            // shutdown lets the queued finish task run but refuses new work; nulling the field
            // makes the next init create a fresh executor.
            sPool.shutdown();
            sPool = null;
        } catch (final RejectedExecutionException e1) {
            Logger.e(e1);
            result = Constant.ADAS_ERROR_FINISH_ALREADY_RUNNING_FINISH;
            Logger.i("mIsFinishNow.set(false)");
            getInstance().mIsFinishNow.set( false );
            Logger.i("mIsFinishNow.set(false) -- FINISH. ");
        } catch ( final SecurityException e2 ) {
            Logger.e( e2 );
            result = Constant.ADAS_ERROR_FINISH_UNDEFINED;
            Logger.i("mIsFinishNow.set(false)");
            getInstance().mIsFinishNow.set( false );
            Logger.i( "mIsFinishNow.set(false) -- FINISH. " );
        } // Catch e

        Logger.i("Finish Request Result -- " + Integer.toHexString( result ));

        return result;
    }



    /**
     * ADAS ライブラリの終了処理を行うスレッド
     */
    public static class FinishThread implements Runnable {
        private final boolean mIsAllFinish;
        /**
         * Static, so all FinishThread instances share one callback and the most recently
         * constructed instance decides who is notified.
         */
        private static AdasCallback sCallback;

        /**
         * コンストラクタ
         *
         * @param aIsAllFinish 完全終了するかどうか
         */
        FinishThread(final boolean aIsAllFinish) {
            Logger.enter( "aIsAllFinish:" + aIsAllFinish );
            mIsAllFinish = aIsAllFinish;

            // Captures the callback at construction, before run() may clear the stored one, so the
            // finish result can still be delivered.
            final Optional<AdasCallback> optAdasCb = Util.getInstance().getAdasCallback();
            if (optAdasCb.isPresent()) {
                sCallback = optAdasCb.get();
                Logger.d("sCallback = " + sCallback.toString());
            } else {
                sCallback = null;
            }
        }

        public FinishThread(final boolean aIsAllFinish, @NonNull final AdasCallback aAdasCallback) {
            Logger.enter( "aIsAllFinish:" + aIsAllFinish + ' ' + aAdasCallback.toString() );
            mIsAllFinish = aIsAllFinish;
            sCallback = aAdasCallback;
            Logger.d("sCallback = " + sCallback.toString());
        }

        /**
         * ADAS ライブラリを終了し、結果をコールバックへ通知する。
         */
        @Override
        public void run() {
            Logger.enter();

            if(null == sCallback){
                Logger.e("UNKNOWN_ERROR -- null == sCallback");
            }

            // Passed empty to native finish, which fills it; the same object is later given to the
            // callback.
            final FC_CALIBRATION fcCalib = new FC_CALIBRATION();
            final int resultFinishAdasLib = getInstance().finishAdasLib(fcCalib);
            Logger.d("resultFinishAdasLib - " + Integer.toHexString(resultFinishAdasLib));
            int resultFinishAdas = Constant.convertFc2ErrorCode(resultFinishAdasLib, Constant.CONVERT_ADAS_FINISH);
            Logger.d("resultFinishAdas - " + Integer.toHexString(resultFinishAdas));


            // Any nonzero converted code collapses into the single finish-failure code, so callers
            // cannot tell failure causes apart here.
            if (0 != resultFinishAdas) {
                resultFinishAdas = Constant.ADAS_ERROR_FINISH_ADAS_LIB;
            }
            Logger.i("Util.sIsCompletedInit.set(false)");
            // Cleared even when native finish failed, which lets initAdas run again.
            sIsCompletedInit.set(false);
            Logger.i("Util.sIsCompletedInit.set(false) -- FINISH. ");

            // Stored state is dropped only for a full finish that succeeded; a partial or failed
            // finish keeps the context, callback and receiver.
            if (true == mIsAllFinish && 0 == resultFinishAdas) {
                Logger.d("if (true == mIsAllFinish && ADAS_SUCCESS == resultFinishAdas) {");

                if( null != sDebugReceiver ) {
                    Logger.d(" if (null != Util.sDebugReceiver) {");
                    sDebugReceiver.unregisterDebugBroadcastReceiver( sContext );
                }

                sDebugReceiver = null;
                sContext = null;
                sAdasCallback = null;
                sFcParamNormalMode = null;
            }

            Logger.d(String.valueOf(sCallback));

            DebugLogUtil.debugRewriteCalibrationResult( fcCalib );

            // Notification happens after state is cleared, using the callback captured at
            // construction rather than the stored one.
            if (null != sCallback) {
                sCallback.didAdasFinish(resultFinishAdas, fcCalib);
            }
            Logger.i("mIsFinishNow.set(false)");
            // Reset only after the callback returns; if didAdasFinish throws, the flag stays true.
            getInstance().mIsFinishNow.set( false );
            Logger.i("mIsFinishNow.set(false) -- FINISH.");

            Logger.d("run() -- FINISH.");
        }
    }

    /**
     * ADAS ライブラリ から呼び出すコールバックメソッドのインターフェース
     *
     * @see #didAdasDetect
     * @see #didAdasFinish
     * @see #adasFailure
     */
    public interface AdasCallback {

        /**
         * ライブラリ内部で検出された結果を呼び出し元へ返却する。
         *
         * @param aData 検出データ
         * @see #didAdasFinish
         */
        @Keep
        void didAdasDetect(final long aData);

        /**
         * 終了処理の結果を通知する。
         *
         * @param aResult 結果コード
         * @param aData   {@link FC_CALIBRATION} ADAS ライブラリ の結果
         * @see #didAdasDetect
         * @see #adasFailure
         */
        @Keep
        void didAdasFinish(final int aResult, @Nullable final FC_CALIBRATION aData);

        /**
         * ライブラリ内部のエラーを通知する。
         *
         * @param aResult エラーコード
         * @see #didAdasDetect
         * @see #didAdasFinish
         */
        @Keep
        void adasFailure(final int aResult);
    }

};
