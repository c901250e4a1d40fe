package com.renvetro.adas.util;

import android.system.ErrnoException;
import android.system.Os;
import android.text.TextUtils;
import android.util.Log;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;
import java.util.Objects;

import org.apache.log4j.Level;

/**
 * ログ出力クラス。
 * <p>
 * Log4j の設定に失敗したときは android.util.Log へ出力する。
 * </p>
 */
public class Logger {
    private static final boolean DEBUG = true;

    public static final boolean SWITCH_LOG = DEBUG;

    private static final char CHAR_HASH_KEY = '#';
    private static final int DEFAULT_CAPACITY_STRING_BUILDER = 250;
    private static final String TAG = "Adas_jar";
    private static final String PACKAGE_NAME = "com.renvetro.adas";
    private static final String LOG_FILE_NAME = "info.log";
    private static final String STORAGE_DIRECTORY = "/jkc/log/";
    private static final int MAX_BACKUP_SIZE = 20;
    private static final int TARGET_STACK_TRACE = 4;
    private static final int MAX_FILE_SIZE = 524288;
    private static final String LOGGER_NAME = "org.apache";
    private static final String FILE_PATTERN = "%d %-5p [%c{2}] [%t] %m%n";
    private static final int PERMISSION_777 = 0777;

    private static boolean sIsConfigured = false;
    private static boolean sHasLog4JError = false;

    public static void configure(final String fileName) {
        if (sHasLog4JError) {
            Log.w(TAG, "Enter configure(String fileName) ,  sHasLog4JError");
            return;
        }
        final File baseDir = new File(STORAGE_DIRECTORY);
        if (!baseDir.exists()) {
            if (baseDir.mkdir()) {
                try {
                    Os.chmod(baseDir.getAbsolutePath(), PERMISSION_777);
                } catch (ErrnoException e) {
                    Log.w(TAG, "ErrnoException:mkdir warn " + Log.getStackTraceString(e));
                    sHasLog4JError = true;
                }
            } else {
                Log.w(TAG, "mkdir:failure " + baseDir.getAbsolutePath());
                sHasLog4JError = true;
            }
        }

        final File dir = new File(baseDir, PACKAGE_NAME + File.separator);
        if (!dir.exists()) {
            if (dir.mkdir()) {
                try {
                    Os.chmod(dir.getAbsolutePath(), PERMISSION_777);
                } catch (ErrnoException e) {
                    Log.w(TAG, "ErrnoException:mkdir warn \n" + dir.getAbsolutePath());
                    sHasLog4JError = true;
                }
            } else {
                Log.w(TAG, "mkdir:failure " + dir.getAbsolutePath());
                sHasLog4JError = true;
            }
        } else {
            File[] files = dir.listFiles();

            if( null != files ){
                for (File file : files) {
                    if (null != file && file.isFile()) {
                        try {
                            Os.chmod(file.getAbsolutePath(), PERMISSION_777);
                        } catch (ErrnoException e) {
                            Log.w(TAG, "ErrnoException:file chmod warn " + file.getAbsolutePath());
                            sHasLog4JError = true;
                        } catch (NullPointerException e){
                            Log.w(TAG, "NullPointerException:file chmod warn " + file.getAbsolutePath());
                        }
                    }
                }
            }
        }

        if (sHasLog4JError) {
            Log.w(TAG, "on configure(String fileName) ,  sHasLog4JError");
            return;
        }

        final LogConfigurator logConfigurator = new LogConfigurator();

        try {
        logConfigurator.setFileName(STORAGE_DIRECTORY + PACKAGE_NAME + File.separator + fileName);
            logConfigurator.setRootLevel(Level.DEBUG);
            logConfigurator.setLevel(LOGGER_NAME, Level.INFO);
            logConfigurator.setMaxFileSize(MAX_FILE_SIZE);
            logConfigurator.setFilePattern(FILE_PATTERN);
            logConfigurator.setMaxBackupSize(MAX_BACKUP_SIZE);
            logConfigurator.configure();
            internalError("Log4j config finish");

        } catch (Throwable e) {
            sHasLog4JError = true;
            logConfigurator.setResetConfiguration(true);
            sIsConfigured = false;
            internalError("Log4j config error, use default config. Error:" + e);
        }
    }

    public static void configure() {
        configure(LOG_FILE_NAME);
    }

    /**
     * 関数のエントリーログを記録する。
     * <p>
     * 引数を info レベルで出力する。
     * </p>
     * <p>
     * 使用例：
     * <code>Logger.enter();</code>
     * <code>Logger.enter(argument);</code>
     * <code>Logger.enter(arg1, arg2, arg3);</code>
     * </p>
     *
     * @param aArgs 無しでも可
     */
    public static void enter(final Object... aArgs) {
        final StringBuilder sb = getHeader();
        sb.append("enter(");
        boolean check = false;

        if( !Objects.isNull( aArgs ) ) {
            for (final Object arg : aArgs) {
                if (check) {
                    sb.append(", ");
                } else {
                    check = true;
                }

                if (null != arg) {
                    sb.append(arg);
                } else {
                    sb.append("null object");
                }
            }   // for
        }
        sb.append(')');

        if (sHasLog4JError) {
            Log.i(TAG, sb.toString());
        } else {
            Logger.info(TAG, sb.toString());
        }
    }

    /**
     * verbose level.
     * <p>
     * null safe。
     * </p>
     * <p>
     * 使用例：
     * <code>Logger.v(message);</code>
     * <code>Logger.v(format, argument);</code>
     * <code>Logger.v(format, arg1, arg2, arg3);</code>
     * </p>
     *
     * @param aMessage log message string
     */
    public static void v(final String aMessage) {
        final StringBuilder sb = getHeader();
        sb.append(aMessage);
        Log.v(TAG, sb.toString());
    }

    /**
     * verbose level. null safe。
     * <p>
     * 使用例：
     * <code>Logger.v(message);</code>
     * <code>Logger.v(format, argument);</code>
     * <code>Logger.v(format, arg1, arg2, arg3);</code>
     * </p>
     *
     * @param aFormat  printf() like argument
     * @param aArgs variable length argument
     */
    public static void v(final String aFormat, final Object... aArgs) {
        if (null == aFormat) {
            return;
        }

        if( true == Objects.isNull( aArgs ) ) {
            return ;
        }

        final StringBuilder sb = getHeader();
        sb.append(String.format(aFormat, aArgs));
        Log.v(TAG, sb.toString());
    }

    /**
     * debug level. null safe。
     * <p>
     * 使用例：
     * <code>Logger.d(message);</code>
     * <code>Logger.d(format, argument);</code>
     * <code>Logger.d(format, arg1, arg2, arg3);</code>
     * </p>
     *
     * @param aMessage log message string
     */
    public static void d(final String aMessage) {
        final StringBuilder sb = getHeader();
        sb.append(aMessage);
        if (sHasLog4JError) {
            Log.d(TAG, sb.toString());
        } else {
            Logger.debug(TAG, sb.toString());
        }
    }

    /**
     * debug level. null safe。
     * <p>
     * 使用例：
     * <code>Logger.d(message);</code>
     * <code>Logger.d(format, argument);</code>
     * <code>Logger.d(format, arg1, arg2, arg3);</code>
     * </p>
     *
     * @param aFormat  printf() like argument
     * @param aArgs variable length argument
     */
    public static void d(final String aFormat, final Object... aArgs) {
        if (null == aFormat) {
            return;
        }

        if( true == Objects.isNull( aArgs ) ) {
            return ;
        }

        final StringBuilder sb = getHeader();
        sb.append(String.format(aFormat, aArgs));
        if (sHasLog4JError) {
            Log.d(TAG, sb.toString());
        } else {
            Logger.debug(TAG, sb.toString());
        }
    }

    /**
     * information level. null safe。
     * <p>
     * 使用例：
     * <code>Logger.i(message);</code>
     * <code>Logger.i(format, argument);</code>
     * <code>Logger.i(format, arg1, arg2, arg3);</code>
     * </p>
     *
     * @param aMessage log message string
     */
    public static void i(final String aMessage) {
        final StringBuilder sb = getHeader();
        sb.append(aMessage);
        if (sHasLog4JError) {
            Log.i(TAG, sb.toString());
        } else {
            Logger.info(TAG, sb.toString());
        }
    }

    /**
     * information level. null safe。
     * <p>
     * 使用例：
     * <code>Logger.i(message);</code>
     * <code>Logger.i(format, argument);</code>
     * <code>Logger.i(format, arg1, arg2, arg3);</code>
     * </p>
     *
     * @param aFormat  printf() like argument
     * @param aArgs variable length argument
     */
    public static void i(final String aFormat, final Object... aArgs) {
        if (null == aFormat) {
            return;
        }

        if( true == Objects.isNull( aArgs ) ) {
            return ;
        }

        final StringBuilder sb = getHeader();
        sb.append(String.format(aFormat, aArgs));
        if (sHasLog4JError) {
            Log.i(TAG, sb.toString());
        } else {
            Logger.info(TAG, sb.toString());
        }
    }

    /**
     * warn level. null safe。
     * <pre>
     *     e.g.1:w( Throwable )
     *     ------- Good -------
     *     Logger.w(e);
     *     ------- Bad --------
     *     Logger.w(e.getMessage());
     *     Logger.w(e.getMessage(), e);
     *     Logger.w("出力するメッセージ", e);
     * </pre>
     *
     * @param aThrowable Error Object
     */
    public static void w(final Throwable aThrowable) {
        if (null == aThrowable) {
            return;
        }

        final StringBuilder sb = getHeader();
        sb.append(aThrowable.toString());
        sb.append('\n');
        sb.append(Log.getStackTraceString(aThrowable));

        if (sHasLog4JError) {
            Log.w(TAG, sb.toString());
        } else {
            Logger.warn(TAG, sb.toString());
        }
    }

    /**
     * warn level. null safe。
     * <p>
     * 使用例：
     * <code>Logger.w(message);</code>
     * <code>Logger.w(format, argument);</code>
     * <code>Logger.w(format, arg1, arg2, arg3);</code>
     * </p>
     *
     * @param aMessage log message string
     */
    public static void w(final String aMessage) {
        final StringBuilder sb = getHeader();
        sb.append(aMessage);
        if (sHasLog4JError) {
            Log.w(TAG, sb.toString());
        } else {
            Logger.warn(TAG, sb.toString());
        }
    }

    /**
     * warn level. null safe。
     * <p>
     * 使用例：
     * <code>Logger.w(message);</code>
     * <code>Logger.w(format, argument);</code>
     * <code>Logger.w(format, arg1, arg2, arg3);</code>
     * </p>
     *
     * @param aFormat  printf() like argument
     * @param aArgs variable length argument
     */
    public static void w(final String aFormat, final Object... aArgs) {
        if (null == aFormat) {
            return;
        }

        if( true == Objects.isNull( aArgs ) ) {
            return ;
        }

        final StringBuilder sb = getHeader();
        sb.append(String.format(aFormat, aArgs));
        if (sHasLog4JError) {
            Log.w(TAG, sb.toString());
        } else {
            Logger.warn(TAG, sb.toString());
        }
    }

    /**
     * error level. null safe。
     * <pre>
     *     e.g.1:e( Throwable )
     *     ------- Good -------
     *     Logger.e(e);
     *     ------- Bad --------
     *     Logger.e(e.getMessage());
     *     Logger.e(e.getMessage(), e);
     *     Logger.e("出力するメッセージ", e);
     * </pre>
     *
     * @param aThrowable Error Object
     */
    public static void e(final Throwable aThrowable) {
        if (null == aThrowable) {
            return;
        }

        final StringBuilder sb = getHeader();
        sb.append(aThrowable);
        sb.append('\n');
        sb.append(Log.getStackTraceString(aThrowable));

        if (sHasLog4JError) {
            Log.e(TAG, sb.toString());
        } else {
            Logger.error(TAG, sb.toString());
        }
    }

    /**
     * error level. null safe。
     * <p>
     * 使用例：
     * <code>Logger.e(message);</code>
     * <code>Logger.e(format, argument);</code>
     * <code>Logger.e(format, arg1, arg2, arg3);</code>
     * </p>
     *
     * @param aMessage log message string
     */
    public static void e(final String aMessage) {
        final StringBuilder sb = getHeader();
        sb.append(aMessage);
        if (sHasLog4JError) {
            Log.e(TAG, sb.toString());
        } else {
            Logger.error(TAG, sb.toString());
        }
    }

    /**
     * error level. null safe。
     * <p>
     * 使用例：
     * <code>Logger.e(message);</code>
     * <code>Logger.e(format, argument);</code>
     * <code>Logger.e(format, arg1, arg2, arg3);</code>
     * </p>
     *
     * @param aFormat  printf() like argument
     * @param aArgs variable length argument
     */
    public static void e(final String aFormat, final Object... aArgs) {
        if (null == aFormat) {
            return;
        }

        if( true == Objects.isNull( aArgs ) ) {
            return ;
        }

        final StringBuilder sb = getHeader();
        sb.append(String.format(aFormat, aArgs));
        if (sHasLog4JError) {
            Log.e(TAG, sb.toString());
        } else {
            Logger.error(TAG, sb.toString());
        }
    }

    /**
     * fatal level. null safe。
     * <pre>
     *     e.g.1:f( Throwable )
     *     ------- Good -------
     *     Logger.f(e);
     *     ------- Bad --------
     *     Logger.f(e.getMessage());
     * </pre>
     *
     * @param aThrowable Error Object
     */
    public static void f(final Throwable aThrowable) {
        if (null == aThrowable) {
            return;
        }

        final StringBuilder sb = getHeader();
        sb.append(aThrowable);
        sb.append('\n');
        sb.append(Log.getStackTraceString(aThrowable));

        if (sHasLog4JError) {
            Log.e(TAG, sb.toString());
        } else {
            Logger.fatal(TAG, sb.toString());
        }
    }

    /**
     * fatal level. null safe。
     * <p>
     * 使用例：
     * <code>Logger.f(message);</code>
     * </p>
     *
     * @param aMessage log message string
     */
    public static void f(final String aMessage) {
        final StringBuilder sb = getHeader();
        sb.append(aMessage);
        if (sHasLog4JError) {
            Log.e(TAG, sb.toString());
        } else {
            Logger.fatal(TAG, sb.toString());
        }
    }

    /**
     * log4j失敗時のためのlogging
     *
     * @param aMessage log message
     */
    private static void internalError(final String aMessage) {
        final StringBuilder sb = getHeader();
        sb.append(aMessage);
        Log.e(TAG, sb.toString());
    }

    private static StringBuilder getHeader() {
        final StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[TARGET_STACK_TRACE];
        final String className = stackTraceElement.getClassName();
        final String simpleClassName = className.substring(className.lastIndexOf('.') + 1);

        final StringBuilder sb = new StringBuilder(DEFAULT_CAPACITY_STRING_BUILDER);
        sb.append('[');
        sb.append(simpleClassName);
        sb.append(CHAR_HASH_KEY);
        sb.append(stackTraceElement.getMethodName());
        sb.append(CHAR_HASH_KEY);
        sb.append(stackTraceElement.getLineNumber());
        sb.append("] ");
        return sb;
    }

    private static void debug(final String aTag, final String aMessage) {
        org.apache.log4j.Logger log4J = getLogger(aTag);
        log4J.debug(aMessage);
    }

    private static void info(final String aTag, final String aMessage) {
        org.apache.log4j.Logger log4J = getLogger(aTag);
        log4J.info(aMessage);
    }

    private static void warn(final String aTag, final String aMessage) {
        org.apache.log4j.Logger log4J = getLogger(aTag);
        log4J.warn(aMessage);
    }

    private static void error(final String aTag, final String aMessage) {
        org.apache.log4j.Logger log4J = getLogger(aTag);
        log4J.error(aMessage);
    }

    private static void fatal(final String aTag, final String aMessage) {
        org.apache.log4j.Logger log4J = getLogger(aTag);
        log4J.fatal(aMessage);
    }

    private static synchronized org.apache.log4j.Logger getLogger(final String aTag) {
        if (!sIsConfigured) {
            sIsConfigured = true;
            configure();
        }

        final org.apache.log4j.Logger log4J;
        if (TextUtils.isEmpty(aTag)) {
            log4J = org.apache.log4j.Logger.getRootLogger();
        } else {
            log4J = org.apache.log4j.Logger.getLogger(aTag);
        }
        return log4J;
    }
}
