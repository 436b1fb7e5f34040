/*
 * Stand-in for the native wallet library libwallet-sdk, which no registry serves.
 *
 * It exports every function wallet.proxy.WalletSdkBridge binds through JNA, with the parameter
 * widths JNA passes (Kotlin Boolean -> int, Long -> int64_t, Int -> int32_t, String -> const char*)
 * and the result structs of wallet.proxy.libobj by value. Each call is handed on, through JNI in
 * the same JVM, to walletsdk.standin.WalletSdkStandin.call(String name, String[] args) (stubs/java),
 * which does the work and answers {error, returnValue} as text.
 *
 * Returned strings are copies kept by this library until the calling thread has run gc() twice
 * after the call (two generations), so JNA has read them long before they are freed.
 */
#define _GNU_SOURCE
#include <dlfcn.h>
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct { char *error; char *returnValue; } StringResult;
typedef struct { char *error; int returnValue; } BooleanReturn;
typedef struct { char *error; int64_t returnValue; } LongReturn;
typedef struct { char *error; double returnValue; } FloatReturn;
typedef struct { char *error; } VoidResult;

#define EXPORT __attribute__((visibility("default")))
#define STANDIN_CLASS "walletsdk/standin/WalletSdkStandin"
#define STANDIN_CLASS_DOTTED "walletsdk.standin.WalletSdkStandin"

static char EMPTY[] = "";

/*
 * ---- kept strings: each thread keeps its own, freed two of that thread's gc() calls after they
 * were handed out. JNA reads a result in the calling thread before the call returns to Java, so
 * another thread's gc() must never free them (a shared pool did, and JNA then read freed memory).
 */
typedef struct { char **items; size_t len, cap; } Pool;
typedef struct { Pool current, old; } Pools;
static pthread_key_t pools_key;
static pthread_once_t pools_once = PTHREAD_ONCE_INIT;

static void free_pool(Pool *p) {
    for (size_t i = 0; i < p->len; i++) free(p->items[i]);
    free(p->items);
}

/* At thread exit: its strings go with it. */
static void free_pools(void *v) {
    Pools *ps = v;
    free_pool(&ps->current);
    free_pool(&ps->old);
    free(ps);
}

static void make_pools_key(void) { pthread_key_create(&pools_key, free_pools); }

static Pools *thread_pools(void) {
    pthread_once(&pools_once, make_pools_key);
    Pools *ps = pthread_getspecific(pools_key);
    if (!ps && (ps = calloc(1, sizeof *ps)) && pthread_setspecific(pools_key, ps) != 0) {
        free(ps);
        ps = NULL;
    }
    return ps;
}

static char *keep(char *s) {
    if (!s) return NULL;
    Pools *ps = thread_pools();
    if (!ps) return s; /* leak rather than fail */
    Pool *current = &ps->current;
    if (current->len == current->cap) {
        size_t cap = current->cap ? current->cap * 2 : 64;
        char **items = realloc(current->items, cap * sizeof(char *));
        if (!items) return s; /* leak rather than fail */
        current->items = items;
        current->cap = cap;
    }
    current->items[current->len++] = s;
    return s;
}

EXPORT void gc(void) {
    Pools *ps = thread_pools();
    if (!ps) return;
    free_pool(&ps->old);
    ps->old = ps->current;
    ps->current.items = NULL;
    ps->current.len = ps->current.cap = 0;
}

/* ---- JNI ---- */
static JavaVM *vm;
static jclass standin_class;
static jmethodID call_method;
static jclass string_class;
static jstring utf8_name;
static pthread_mutex_t jni_lock = PTHREAD_MUTEX_INITIALIZER;

typedef jint (*GetCreatedVMs)(JavaVM **, jsize, jsize *);

static JavaVM *find_vm(void) {
    if (vm) return vm;
    GetCreatedVMs get = (GetCreatedVMs)dlsym(RTLD_DEFAULT, "JNI_GetCreatedJavaVMs");
    if (!get) {
        void *jvm = dlopen("libjvm.so", RTLD_NOW | RTLD_NOLOAD);
        if (jvm) get = (GetCreatedVMs)dlsym(jvm, "JNI_GetCreatedJavaVMs");
    }
    JavaVM *vms[1];
    jsize n = 0;
    if (get && get(vms, 1, &n) == JNI_OK && n > 0) vm = vms[0];
    return vm;
}

static char *dup_msg(const char *prefix, const char *detail) {
    size_t len = strlen(prefix) + (detail ? strlen(detail) : 0) + 1;
    char *s = malloc(len);
    if (s) snprintf(s, len, "%s%s", prefix, detail ? detail : "");
    return s;
}

/* Describes and clears a pending Java exception; returns a malloc'd message. */
static char *take_exception(JNIEnv *env, const char *what) {
    jthrowable t = (*env)->ExceptionOccurred(env);
    (*env)->ExceptionClear(env);
    char *msg = NULL;
    if (t) {
        jclass cls = (*env)->FindClass(env, "java/lang/Object");
        jmethodID to_string = cls ? (*env)->GetMethodID(env, cls, "toString", "()Ljava/lang/String;") : NULL;
        jstring text = to_string ? (jstring)(*env)->CallObjectMethod(env, t, to_string) : NULL;
        if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
        const char *chars = text ? (*env)->GetStringUTFChars(env, text, NULL) : NULL;
        msg = dup_msg(what, chars);
        if (chars) (*env)->ReleaseStringUTFChars(env, text, chars);
    }
    return msg ? msg : dup_msg(what, NULL);
}

/* Loads the stand-in class: FindClass in the caller's context, else the thread's context loader. */
static jclass load_standin(JNIEnv *env) {
    jclass cls = (*env)->FindClass(env, STANDIN_CLASS);
    if (cls) return cls;
    (*env)->ExceptionClear(env);
    jclass thread_cls = (*env)->FindClass(env, "java/lang/Thread");
    jclass loader_cls = (*env)->FindClass(env, "java/lang/ClassLoader");
    jclass class_cls = (*env)->FindClass(env, "java/lang/Class");
    if (!thread_cls || !loader_cls || !class_cls) return NULL;
    jobject thread = (*env)->CallStaticObjectMethod(env, thread_cls,
        (*env)->GetStaticMethodID(env, thread_cls, "currentThread", "()Ljava/lang/Thread;"));
    jobject loader = thread ? (*env)->CallObjectMethod(env, thread,
        (*env)->GetMethodID(env, thread_cls, "getContextClassLoader", "()Ljava/lang/ClassLoader;")) : NULL;
    if (!loader)
        loader = (*env)->CallStaticObjectMethod(env, loader_cls,
            (*env)->GetStaticMethodID(env, loader_cls, "getSystemClassLoader", "()Ljava/lang/ClassLoader;"));
    if ((*env)->ExceptionCheck(env) || !loader) return NULL;
    jmethodID for_name = (*env)->GetStaticMethodID(env, class_cls, "forName",
        "(Ljava/lang/String;ZLjava/lang/ClassLoader;)Ljava/lang/Class;");
    return (jclass)(*env)->CallStaticObjectMethod(env, class_cls, for_name,
        (*env)->NewStringUTF(env, STANDIN_CLASS_DOTTED), JNI_TRUE, loader);
}

static char *init_jni(JNIEnv *env) {
    if (call_method) return NULL;
    char *err = NULL;
    pthread_mutex_lock(&jni_lock);
    if (!call_method) {
        jclass cls = load_standin(env);
        jclass str = (*env)->FindClass(env, "java/lang/String");
        jstring name = (*env)->NewStringUTF(env, "UTF-8");
        jmethodID m = cls ? (*env)->GetStaticMethodID(env, cls, "call",
            "(Ljava/lang/String;[Ljava/lang/String;)[Ljava/lang/String;") : NULL;
        if (!cls || !str || !name || !m || (*env)->ExceptionCheck(env)) {
            err = take_exception(env, "wallet-sdk stand-in: cannot reach " STANDIN_CLASS_DOTTED ": ");
        } else {
            standin_class = (*env)->NewGlobalRef(env, cls);
            string_class = (*env)->NewGlobalRef(env, str);
            utf8_name = (*env)->NewGlobalRef(env, name);
            call_method = m;
        }
    }
    pthread_mutex_unlock(&jni_lock);
    return err;
}

/* UTF-8 C string -> java.lang.String (new String(bytes, "UTF-8")); NULL stays null. */
static jstring to_java(JNIEnv *env, const char *s) {
    if (!s) return NULL;
    jsize len = (jsize)strlen(s);
    jbyteArray bytes = (*env)->NewByteArray(env, len);
    if (!bytes) return NULL;
    (*env)->SetByteArrayRegion(env, bytes, 0, len, (const jbyte *)s);
    jmethodID ctor = (*env)->GetMethodID(env, string_class, "<init>", "([BLjava/lang/String;)V");
    return (jstring)(*env)->NewObject(env, string_class, ctor, bytes, utf8_name);
}

/* java.lang.String -> malloc'd UTF-8 C string; null gives NULL. */
static char *from_java(JNIEnv *env, jstring s) {
    if (!s) return NULL;
    jmethodID get_bytes = (*env)->GetMethodID(env, string_class, "getBytes", "(Ljava/lang/String;)[B");
    jbyteArray bytes = (jbyteArray)(*env)->CallObjectMethod(env, s, get_bytes, utf8_name);
    if (!bytes) return NULL;
    jsize len = (*env)->GetArrayLength(env, bytes);
    char *out = malloc((size_t)len + 1);
    if (!out) return NULL;
    (*env)->GetByteArrayRegion(env, bytes, 0, len, (jbyte *)out);
    out[len] = 0;
    return out;
}

/*
 * Calls WalletSdkStandin.call(fn, args). On return exactly one of *error / *value is a malloc'd
 * string (value may also be NULL when the stand-in answered null).
 */
static void invoke(const char *fn, int argc, const char **args, char **error, char **value) {
    *error = NULL;
    *value = NULL;
    JavaVM *jvm = find_vm();
    if (!jvm) { *error = dup_msg("wallet-sdk stand-in: no Java VM in this process", NULL); return; }
    JNIEnv *env = NULL;
    int attached = 0;
    jint rc = (*jvm)->GetEnv(jvm, (void **)&env, JNI_VERSION_1_6);
    if (rc == JNI_EDETACHED) {
        if ((*jvm)->AttachCurrentThread(jvm, (void **)&env, NULL) != JNI_OK) {
            *error = dup_msg("wallet-sdk stand-in: cannot attach thread to the Java VM", NULL);
            return;
        }
        attached = 1;
    } else if (rc != JNI_OK) {
        *error = dup_msg("wallet-sdk stand-in: no JNI environment", NULL);
        return;
    }
    if ((*env)->PushLocalFrame(env, argc + 16) == 0) {
        if (!(*error = init_jni(env))) {
            jobjectArray jargs = (*env)->NewObjectArray(env, argc, string_class, NULL);
            for (int i = 0; jargs && i < argc; i++)
                (*env)->SetObjectArrayElement(env, jargs, i, to_java(env, args[i]));
            jstring jfn = to_java(env, fn);
            jobjectArray res = (*env)->ExceptionCheck(env) ? NULL :
                (jobjectArray)(*env)->CallStaticObjectMethod(env, standin_class, call_method, jfn, jargs);
            if ((*env)->ExceptionCheck(env) || !res) {
                *error = take_exception(env, "wallet-sdk stand-in: ");
            } else {
                *error = from_java(env, (jstring)(*env)->GetObjectArrayElement(env, res, 0));
                if (!*error) *value = from_java(env, (jstring)(*env)->GetObjectArrayElement(env, res, 1));
                if ((*env)->ExceptionCheck(env)) {
                    free(*value);
                    *value = NULL;
                    free(*error);
                    *error = take_exception(env, "wallet-sdk stand-in: ");
                }
            }
        }
        (*env)->PopLocalFrame(env, NULL);
    } else {
        *error = take_exception(env, "wallet-sdk stand-in: ");
    }
    if (attached) (*jvm)->DetachCurrentThread(jvm);
}

/* ---- result builders ---- */
static StringResult string_result(const char *fn, int argc, const char **args) {
    char *error, *value;
    invoke(fn, argc, args, &error, &value);
    StringResult r;
    r.error = keep(error);
    r.returnValue = value ? keep(value) : EMPTY;
    return r;
}

static BooleanReturn boolean_result(const char *fn, int argc, const char **args) {
    char *error, *value;
    invoke(fn, argc, args, &error, &value);
    BooleanReturn r;
    r.error = keep(error);
    r.returnValue = value && strcmp(value, "true") == 0;
    free(value);
    return r;
}

static LongReturn long_result(const char *fn, int argc, const char **args) {
    char *error, *value;
    invoke(fn, argc, args, &error, &value);
    LongReturn r;
    r.error = keep(error);
    r.returnValue = value ? strtoll(value, NULL, 10) : 0;
    free(value);
    return r;
}

static FloatReturn float_result(const char *fn, int argc, const char **args) {
    char *error, *value;
    invoke(fn, argc, args, &error, &value);
    FloatReturn r;
    r.error = keep(error);
    r.returnValue = value ? strtod(value, NULL) : 0.0;
    free(value);
    return r;
}

#define B(x) ((x) ? "true" : "false")
#define L(buf, x) (snprintf(buf, sizeof buf, "%lld", (long long)(x)), buf)
#define ARGC(a) ((int)(sizeof(a) / sizeof((a)[0])))
#define STRING_CALL(...) { const char *call_args_[] = {__VA_ARGS__}; return string_result(__func__, ARGC(call_args_), call_args_); }
#define BOOL_CALL(...) { const char *call_args_[] = {__VA_ARGS__}; return boolean_result(__func__, ARGC(call_args_), call_args_); }
#define LONG_CALL(...) { const char *call_args_[] = {__VA_ARGS__}; return long_result(__func__, ARGC(call_args_), call_args_); }
#define FLOAT_CALL(...) { const char *call_args_[] = {__VA_ARGS__}; return float_result(__func__, ARGC(call_args_), call_args_); }

/* ---- app env ---- */
EXPORT StringResult chainName(const char *currency) STRING_CALL(currency)
EXPORT StringResult cashAddressToLegacy(const char *address) STRING_CALL(address)
EXPORT StringResult getPathWithIndexPlaceHolder(int testNet, const char *currency, int64_t feeChange) {
    char f[24];
    STRING_CALL(B(testNet), currency, L(f, feeChange))
}

/* ---- generate wallet ---- */
EXPORT StringResult createWalletByMnemonic(const char *mnemonic, const char *password) STRING_CALL(mnemonic, password)
EXPORT StringResult createTempWallet(void) { return string_result(__func__, 0, NULL); }
EXPORT VoidResult restoreWalletByMnemonic(const char *mnemonic) {
    const char *a[] = {mnemonic};
    char *error, *value;
    invoke(__func__, 1, a, &error, &value);
    free(value);
    VoidResult r = {keep(error)};
    return r;
}
EXPORT StringResult createWallet(const char *password) STRING_CALL(password)
EXPORT StringResult restoreWallet(const char *keyStore, const char *password) STRING_CALL(keyStore, password)
EXPORT StringResult generateAddress(int testNet, const char *currency, int64_t accountIndex, int64_t feeChange,
                                    int64_t fromIndex, int64_t toIndex) {
    char a1[24], a2[24], a3[24], a4[24];
    STRING_CALL(B(testNet), currency, L(a1, accountIndex), L(a2, feeChange), L(a3, fromIndex), L(a4, toIndex))
}
EXPORT StringResult generateAddressByPrivateKey(const char *privateKey, const char *currency, int testnet)
    STRING_CALL(privateKey, currency, B(testnet))
EXPORT BooleanReturn checkPassword(const char *keyStore, const char *password) BOOL_CALL(keyStore, password)
EXPORT StringResult getPrivateKey(const char *currency, const char *addressFullPath, int testNet)
    STRING_CALL(currency, addressFullPath, B(testNet))
EXPORT StringResult changePassword(const char *keyStore, const char *oldPassword, const char *newPassword)
    STRING_CALL(keyStore, oldPassword, newPassword)
EXPORT BooleanReturn checkAdaPrivateKey(const char *privateKey, const char *address, int testnet)
    BOOL_CALL(privateKey, address, B(testnet))

/* ---- utils ---- */
EXPORT StringResult transaction(const char *currency, const char *addressFullPath, const char *extraParamsJson, int testNet)
    STRING_CALL(currency, addressFullPath, extraParamsJson, B(testNet))
EXPORT StringResult transactionByPrivateKey(const char *currency, const char *privateKey, const char *extraParamsJson,
                                            int testNet)
    STRING_CALL(currency, privateKey, extraParamsJson, B(testNet))
EXPORT StringResult transactionWithoutSign(const char *currency, const char *extraParamsJson, int testNet)
    STRING_CALL(currency, extraParamsJson, B(testNet))
EXPORT StringResult bitcoinPackTransaction(const char *currency, const char *extraParamsJson, const char *privateKeys,
                                           int testNet)
    STRING_CALL(currency, extraParamsJson, privateKeys, B(testNet))
EXPORT StringResult getBestUtxos(const char *currency, const char *unspents, const char *receivers, const char *feeRate,
                                 const char *changeAddress, int testNet)
    STRING_CALL(currency, unspents, receivers, feeRate, changeAddress, B(testNet))
EXPORT FloatReturn calculateAdaMinFee(const char *extraParamsJson) FLOAT_CALL(extraParamsJson)
EXPORT LongReturn bitcoinEstimateSize(const char *currency, int32_t unspentSize, const char *outPutAddrJson,
                                      int neadChange, int testNet) {
    char n[24];
    LONG_CALL(currency, L(n, unspentSize), outPutAddrJson, B(neadChange), B(testNet))
}
EXPORT LongReturn calculateTrxTxLength(const char *currency, const char *params) LONG_CALL(currency, params)
EXPORT StringResult generateSolNonceAccount(const char *mainAccount, const char *seed) STRING_CALL(mainAccount, seed)
/* Bare string result: no error channel, so a failure gives an empty string. */
EXPORT const char *testFunc(const char *currency) {
    const char *a[] = {currency};
    char *error, *value;
    invoke(__func__, 1, a, &error, &value);
    free(error);
    return value ? keep(value) : EMPTY;
}
EXPORT StringResult getTokenCoinList(const char *currency) STRING_CALL(currency)
EXPORT StringResult setSolBlockHash(const char *rawTx, const char *blockHash, const char *privateKey)
    STRING_CALL(rawTx, blockHash, privateKey)
EXPORT StringResult getLogs(void) { return string_result(__func__, 0, NULL); }
EXPORT BooleanReturn isToken(const char *currency) BOOL_CALL(currency)
EXPORT BooleanReturn isUsingUtxo(const char *currency) BOOL_CALL(currency)
EXPORT StringResult decodeTransaction(const char *currency, const char *signdTx) STRING_CALL(currency, signdTx)
EXPORT BooleanReturn isEthereum(const char *currency) BOOL_CALL(currency)
EXPORT StringResult getCompactCurrency(const char *currency, const char *address, int64_t index, int64_t feechange,
                                       int testNet) {
    char i[24], f[24];
    STRING_CALL(currency, address, L(i, index), L(f, feechange), B(testNet))
}
EXPORT StringResult getCurrencyPath(const char *currency, int64_t accountIndex, int64_t feeChange, int64_t index,
                                    int testNet) {
    char a[24], f[24], i[24];
    STRING_CALL(currency, L(a, accountIndex), L(f, feeChange), L(i, index), B(testNet))
}
EXPORT BooleanReturn isNft(const char *currency) BOOL_CALL(currency)
EXPORT StringResult convertNEWAddressToEvm(const char *address, int testNet) STRING_CALL(address, B(testNet))
EXPORT BooleanReturn ethereumCheckSignedMessage(const char *message, const char *signature, const char *address)
    BOOL_CALL(message, signature, address)
EXPORT StringResult ethereumSignPrefixedMessage(const char *message, const char *privateKey)
    STRING_CALL(message, privateKey)
EXPORT StringResult decodeEthRawTx(const char *rawTx) STRING_CALL(rawTx)
EXPORT StringResult tonParseAccountId(const char *address) STRING_CALL(address)
EXPORT StringResult decodeAvaxxUtxo(const char *rawTx) STRING_CALL(rawTx)
EXPORT StringResult createBrc20CommitAddress(const char *privateKey, const char *inscriptionStr, int testNet)
    STRING_CALL(privateKey, inscriptionStr, B(testNet))
