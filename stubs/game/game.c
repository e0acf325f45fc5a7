/*
 * Stand-in for the native game library "game" (the C++ cocos2d-x game, not part of this project).
 * It implements every native method of both builds and does nothing but report the call:
 * android.util.Log.i("game", "<method> <arguments>"), each argument as String.valueOf gives it,
 * space-separated. nativeCanShowAd answers true.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static void append(JNIEnv *env, char *buf, size_t size, jobject arg)
{
	jclass string = (*env)->FindClass(env, "java/lang/String");
	jmethodID valueOf = (*env)->GetStaticMethodID(env, string, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
	jstring text = (jstring) (*env)->CallStaticObjectMethod(env, string, valueOf, arg);
	const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
	strncat(buf, " ", size - strlen(buf) - 1);
	strncat(buf, chars, size - strlen(buf) - 1);
	(*env)->ReleaseStringUTFChars(env, text, chars);
}

/* Logs the method's name and its count arguments (jobject each; NULL logs "null"). */
static void report(JNIEnv *env, const char *method, int count, jobject *args)
{
	char buf[4096];
	int i;
	snprintf(buf, sizeof buf, "%s", method);
	for (i = 0; i < count; i++)
	{
		append(env, buf, sizeof buf, args[i]);
	}
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "game"), (*env)->NewStringUTF(env, buf));
}

static jobject boxed(JNIEnv *env, jboolean value)
{
	jclass type = (*env)->FindClass(env, "java/lang/Boolean");
	jmethodID valueOf = (*env)->GetStaticMethodID(env, type, "valueOf", "(Z)Ljava/lang/Boolean;");
	return (*env)->CallStaticObjectMethod(env, type, valueOf, value);
}

#define NAME(pkg, cls, method) Java_uk_co_galvidor_##pkg##_##cls##_##method

/* A method with no arguments, one object argument (String or Boolean), or one boolean. */
#define NONE(pkg, cls, method) \
	JNIEXPORT void JNICALL NAME(pkg, cls, method)(JNIEnv *env, jclass c) { report(env, #method, 0, NULL); }
#define OBJECT(pkg, cls, method) \
	JNIEXPORT void JNICALL NAME(pkg, cls, method)(JNIEnv *env, jclass c, jobject a) { report(env, #method, 1, &a); }
#define BOOLEAN(pkg, cls, method) \
	JNIEXPORT void JNICALL NAME(pkg, cls, method)(JNIEnv *env, jclass c, jboolean a) { jobject b = boxed(env, a); report(env, #method, 1, &b); }

#define BOTH_BUILDS(cls, kind, method) kind(KartFighter3, cls, method) kind(KartFighter3Dev, cls, method)

BOTH_BUILDS(KartFighter3, OBJECT, nativeSetUseLargeScale)
BOTH_BUILDS(KartFighter3, OBJECT, nativeSendVersion)
BOTH_BUILDS(KartFighter3, OBJECT, nativeSendLowMemoryWarning)

BOTH_BUILDS(APKExpansionFileManager, NONE, nativeDownloadCompleted)
BOTH_BUILDS(APKExpansionFileManager, NONE, nativeDownloadFailed)

BOTH_BUILDS(IabManager, OBJECT, nativeSetIabEnabled)
BOTH_BUILDS(IabManager, OBJECT, nativeProvideContentForProduct)
BOTH_BUILDS(IabManager, OBJECT, nativeAddTransaction)

BOTH_BUILDS(KFAdManager, NONE, nativeShouldDisplayAd)
BOTH_BUILDS(KFAdManager, NONE, nativeOnAdClosed)
BOTH_BUILDS(KFAdManager, NONE, nativeOnAdOpened)
BOTH_BUILDS(KFAdManager, NONE, nativeSpaceDidRecieveAd)
BOTH_BUILDS(KFAdManager, NONE, nativeSpaceDidFailToRecieveAd)
BOTH_BUILDS(KFAdManager, OBJECT, nativeGetFreeCoinRewards)
BOTH_BUILDS(KFAdManager, NONE, nativeGetFreeCoinRewardsOnAdClosed)
NONE(KartFighter3, KFAdManager, nativeAddFreeCredits)

#define CAN_SHOW_AD(pkg) \
	JNIEXPORT jboolean JNICALL NAME(pkg, KFAdManager, nativeCanShowAd)(JNIEnv *env, jclass c) \
	{ report(env, "nativeCanShowAd", 0, NULL); return JNI_TRUE; }
CAN_SHOW_AD(KartFighter3)
CAN_SHOW_AD(KartFighter3Dev)

BOTH_BUILDS(KFGooglePlayManager, NONE, nativeDidFinishLoadingAchievements)
BOTH_BUILDS(KFGooglePlayManager, NONE, nativeDidFinishLoadingScores)

OBJECT(KartFighter3, KFFacebookManager, nativeSetFirstName)
OBJECT(KartFighter3, KFFacebookManager, nativeSetLastName)
OBJECT(KartFighter3, KFFacebookManager, nativeSetFBID)
NONE(KartFighter3, KFFacebookManager, nativeOnUserLoggedIn)
BOOLEAN(KartFighter3, KFFacebookManager, nativeSetIsLoggingIn)
NONE(KartFighter3, KFFacebookManager, nativeOnGotAppUsers)
NONE(KartFighter3, KFFacebookManager, nativeOnUserLikes)

JNIEXPORT void JNICALL NAME(KartFighter3, KFFacebookManager, nativeAddFriend)(JNIEnv *env, jclass c,
		jstring id, jstring firstName, jstring lastName, jstring picture, jboolean installed)
{
	jobject args[] = { id, firstName, lastName, picture, boxed(env, installed) };
	report(env, "nativeAddFriend", 5, args);
}
