/*
 * Stand-in for libAclasArmPos.so, the driver library of the Aclas terminal: the board's clock,
 * power and fiscal memory, its machine code, and the scale. Each is kept in a file of the state
 * folder: clock (seconds the clock runs ahead of UTC; without it the clock keeps local time),
 * clock-first and clock-second, power ("voltage status"), fiscal-memory (its size is the
 * capacity), machine-code, weight (the scale's reading in kg), m3-version and opbox-version.
 */
#include "device_dir.h"

#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

static int scale_open;
static char scale_serial[256];
/* The last reading and its WeightInfo, handed out again while the reading stays the same. */
static char last_weight_text[64];
static jobject last_weight;

static int from_bcd(jbyte b)
{
	return ((b >> 4) & 0x0F) * 10 + (b & 0x0F);
}

static jbyte to_bcd(int v)
{
	return (jbyte)(((v / 10) << 4) | (v % 10));
}

/* The 7 BCD bytes (century, year, month, day, hour, minute, second) as seconds, read as UTC. */
static time_t rtc_seconds(JNIEnv *env, jbyteArray buffer)
{
	jbyte b[7];
	(*env)->GetByteArrayRegion(env, buffer, 0, 7, b);
	struct tm tm = { 0 };
	tm.tm_year = from_bcd(b[0]) * 100 + from_bcd(b[1]) - 1900;
	tm.tm_mon = from_bcd(b[2]) - 1;
	tm.tm_mday = from_bcd(b[3]);
	tm.tm_hour = from_bcd(b[4]);
	tm.tm_min = from_bcd(b[5]);
	tm.tm_sec = from_bcd(b[6]);
	return timegm(&tm);
}

/* The clock's time now, as seconds read as UTC. */
static time_t clock_now(void)
{
	time_t now = time(NULL);
	char text[32];
	long n = dev_read("clock", text, sizeof text - 1);
	if (n < 0) {
		struct tm local;
		localtime_r(&now, &local);
		return now + local.tm_gmtoff;
	}
	text[n] = 0;
	return now + atol(text);
}

JNIEXPORT jint JNICALL Java_norlavio_AclasBaseFunction_setDeviceRTCTime(JNIEnv *env, jobject thiz, jbyteArray buffer, jint len)
{
	return dev_put_int("clock", (long)(rtc_seconds(env, buffer) - time(NULL)));
}

JNIEXPORT jint JNICALL Java_norlavio_AclasBaseFunction_getDeviceRTCTime(JNIEnv *env, jobject thiz, jbyteArray buffer, jint len)
{
	time_t t = clock_now();
	struct tm tm;
	gmtime_r(&t, &tm);
	int year = tm.tm_year + 1900;
	jbyte b[7] = { to_bcd(year / 100), to_bcd(year % 100), to_bcd(tm.tm_mon + 1), to_bcd(tm.tm_mday),
		to_bcd(tm.tm_hour), to_bcd(tm.tm_min), to_bcd(tm.tm_sec) };
	(*env)->SetByteArrayRegion(env, buffer, 0, 7, b);
	return 0;
}

/* The first and second times are kept as their 7 bytes; OutBuffer gets nothing. */
static jint keep_time(JNIEnv *env, const char *name, jbyteArray buffer)
{
	jbyte b[7];
	(*env)->GetByteArrayRegion(env, buffer, 0, 7, b);
	return dev_write(name, b, 7, 0);
}

JNIEXPORT jint JNICALL Java_norlavio_AclasBaseFunction_setDeviceFirstRTCTime(JNIEnv *env, jobject thiz, jbyteArray buffer, jint len, jbyteArray out)
{
	return keep_time(env, "clock-first", buffer);
}

JNIEXPORT jint JNICALL Java_norlavio_AclasBaseFunction_setDeviceSecondRTCTime(JNIEnv *env, jobject thiz, jbyteArray buffer, jint len, jbyteArray out)
{
	return keep_time(env, "clock-second", buffer);
}

/* -1, 0 or 1 as the time is before, at or after the clock's second; OutBuffer gets nothing. */
JNIEXPORT jint JNICALL Java_norlavio_AclasBaseFunction_compareDeviceRTCTime(JNIEnv *env, jobject thiz, jbyteArray buffer, jint len, jbyteArray out)
{
	time_t t = rtc_seconds(env, buffer), now = clock_now();
	return (t > now) - (t < now);
}

/* The capacity in bytes, 4 bytes big-endian; -1 without fiscal memory. */
JNIEXPORT jint JNICALL Java_norlavio_AclasBaseFunction_getFicalMemoryCapa(JNIEnv *env, jobject thiz, jbyteArray buffer)
{
	long size = dev_size("fiscal-memory");
	if (size < 0)
		return -1;
	jbyte b[4] = { (jbyte)(size >> 24), (jbyte)(size >> 16), (jbyte)(size >> 8), (jbyte)size };
	(*env)->SetByteArrayRegion(env, buffer, 0, 4, b);
	return 0;
}

/* The voltage, 2 bytes big-endian, and the status byte; -1 when power gives none. */
JNIEXPORT jint JNICALL Java_norlavio_AclasBaseFunction_getPowerValue(JNIEnv *env, jobject thiz, jbyteArray buffer)
{
	char text[64];
	long n = dev_read("power", text, sizeof text - 1);
	int voltage, status;
	if (n < 0)
		return -1;
	text[n] = 0;
	if (sscanf(text, "%d %d", &voltage, &status) != 2)
		return -1;
	jbyte b[3] = { (jbyte)(voltage >> 8), (jbyte)voltage, (jbyte)status };
	(*env)->SetByteArrayRegion(env, buffer, 0, 3, b);
	return 0;
}

JNIEXPORT jboolean JNICALL Java_norlavio_NorlaVioLibrary_SetMachineCode(JNIEnv *env, jobject thiz, jbyteArray buff)
{
	jsize len = (*env)->GetArrayLength(env, buff);
	jbyte *bytes = (*env)->GetByteArrayElements(env, buff, NULL);
	int ret = dev_write("machine-code", bytes, len, 0);
	(*env)->ReleaseByteArrayElements(env, buff, bytes, JNI_ABORT);
	return ret == 0;
}

/* The file's bytes, or null when there is none. */
static jbyteArray file_bytes(JNIEnv *env, const char *name)
{
	char data[256];
	long n = dev_read(name, data, sizeof data);
	if (n < 0)
		return NULL;
	jbyteArray array = (*env)->NewByteArray(env, n);
	(*env)->SetByteArrayRegion(env, array, 0, n, (jbyte *)data);
	return array;
}

JNIEXPORT jbyteArray JNICALL Java_norlavio_NorlaVioLibrary_GetMachineCode(JNIEnv *env, jclass cls)
{
	return file_bytes(env, "machine-code");
}

/* 0 when the scale's device is there, else -1. */
JNIEXPORT jint JNICALL Java_norlavio_OpScale_native_1open(JNIEnv *env, jobject thiz, jobject comm)
{
	scale_open = dev_attached(env, comm, scale_serial, sizeof scale_serial);
	if (last_weight != NULL)
		(*env)->DeleteGlobalRef(env, last_weight);
	last_weight = NULL;
	return scale_open ? 0 : -1;
}

JNIEXPORT void JNICALL Java_norlavio_OpScale_native_1close(JNIEnv *env, jobject thiz)
{
	scale_open = 0;
}

/* The reading of weight (none is an empty pan), as a WeightInfo of this OpScale. */
JNIEXPORT jobject JNICALL Java_norlavio_OpScale_GetLastWeight(JNIEnv *env, jobject thiz)
{
	char text[64];
	long n = dev_read("weight", text, sizeof text - 1);
	text[n < 0 ? 0 : n] = 0;
	if (last_weight != NULL && strcmp(text, last_weight_text) == 0)
		return (*env)->NewLocalRef(env, last_weight);

	jclass cls = (*env)->FindClass(env, "norlavio/OpScale$WeightInfo");
	jobject w = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(Lnorlavio/OpScale;)V"), thiz);
	float kg = (float)atof(text);
	(*env)->SetFloatField(env, w, (*env)->GetFieldID(env, cls, "netWeight", "F"), kg);
	(*env)->SetFloatField(env, w, (*env)->GetFieldID(env, cls, "grossWeight", "F"), kg);
	(*env)->SetBooleanField(env, w, (*env)->GetFieldID(env, cls, "isZero", "Z"), kg == 0);
	(*env)->SetObjectField(env, w, (*env)->GetFieldID(env, cls, "unit", "Ljava/lang/String;"), (*env)->NewStringUTF(env, "kg"));
	if (last_weight != NULL)
		(*env)->DeleteGlobalRef(env, last_weight);
	last_weight = (*env)->NewGlobalRef(env, w);
	strcpy(last_weight_text, text);
	return w;
}

/* The scale's board version from m3-version, or null. */
JNIEXPORT jobject JNICALL Java_norlavio_OpScale_GetM3DeviceInfo(JNIEnv *env, jobject thiz)
{
	if (!scale_open)
		return NULL;
	jbyteArray version = file_bytes(env, "m3-version");
	if (version == NULL)
		return NULL;
	jclass cls = (*env)->FindClass(env, "norlavio/OpScale$M3DeviceInfo");
	jobject info = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
	jbyteArray arr = (jbyteArray)(*env)->GetObjectField(env, info, (*env)->GetFieldID(env, cls, "arrVersion", "[B"));
	jsize n = (*env)->GetArrayLength(env, version);
	jbyte *bytes = (*env)->GetByteArrayElements(env, version, NULL);
	(*env)->SetByteArrayRegion(env, arr, 0, n < 20 ? n : 20, bytes);
	(*env)->ReleaseByteArrayElements(env, version, bytes, JNI_ABORT);
	return info;
}

JNIEXPORT jbyteArray JNICALL Java_norlavio_OpScale_GetOPBoxVersionNative(JNIEnv *env, jobject thiz)
{
	return scale_open ? file_bytes(env, "opbox-version") : NULL;
}

/* The serial of the scale's USB device ("" on the board), or null when it is not open. */
JNIEXPORT jstring JNICALL Java_norlavio_OpScale_GetSerialNumber(JNIEnv *env, jobject thiz)
{
	return scale_open ? (*env)->NewStringUTF(env, scale_serial) : NULL;
}
