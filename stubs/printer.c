/*
 * Stand-in for libAclasArmPos.so, the driver library of the Aclas terminal: the attached USB
 * devices (usb-serials) and the built-in printer, which appends what it prints to the file
 * printer and has no paper while the file paper-out exists.
 */
#include "device_dir.h"

#include <string.h>

/* A 2-inch head: 48 mm at 8 dots a mm. */
#define PRINTER_DOTS 384

enum { STATUS_OK = 0, STATUS_BUSY = 1, STATUS_PAPER_OUT = 2, STATUS_CLOSED = 5 };

static int printer_open;
/* Set by Stop: the printer takes nothing until it is opened again. */
static int printer_stopped;

JNIEXPORT jobject JNICALL Java_GalroTec_USBPort_getSerialNumList(JNIEnv *env, jclass cls)
{
	jclass listClass = (*env)->FindClass(env, "java/util/ArrayList");
	jobject list = (*env)->NewObject(env, listClass, (*env)->GetMethodID(env, listClass, "<init>", "()V"));
	jmethodID add = (*env)->GetMethodID(env, listClass, "add", "(Ljava/lang/Object;)Z");
	char text[8192];
	long n = dev_read("usb-serials", text, sizeof text - 1);
	if (n < 0)
		return list;
	text[n] = 0;
	char *rest;
	for (char *line = strtok_r(text, "\r\n", &rest); line != NULL; line = strtok_r(NULL, "\r\n", &rest))
		(*env)->CallBooleanMethod(env, list, add, (*env)->NewStringUTF(env, line));
	return list;
}

static int printer_status(void)
{
	if (!printer_open)
		return STATUS_CLOSED;
	if (printer_stopped)
		return STATUS_BUSY;
	if (dev_exists("paper-out"))
		return STATUS_PAPER_OUT;
	return STATUS_OK;
}

/* 1 when the device is there, else -1. portno is unused: the stand-in has one printer port. */
JNIEXPORT jint JNICALL Java_norlavio_Printer_Open(JNIEnv *env, jobject thiz, jint portno, jobject comm)
{
	char serial[256];
	printer_open = dev_attached(env, comm, serial, sizeof serial);
	printer_stopped = 0;
	return printer_open ? 1 : -1;
}

JNIEXPORT void JNICALL Java_norlavio_Printer_Close(JNIEnv *env, jobject thiz)
{
	printer_open = 0;
}

JNIEXPORT jint JNICALL Java_norlavio_Printer_GetStatus(JNIEnv *env, jobject thiz)
{
	return printer_status();
}

JNIEXPORT jboolean JNICALL Java_norlavio_Printer_IsPaperExist(JNIEnv *env, jobject thiz)
{
	return !dev_exists("paper-out");
}

/* 0 when printed, else the status that kept it from printing. */
JNIEXPORT jint JNICALL Java_norlavio_Printer_Write(JNIEnv *env, jobject thiz, jbyteArray text)
{
	int status = printer_status();
	if (status != STATUS_OK)
		return status;
	jsize len = (*env)->GetArrayLength(env, text);
	jbyte *bytes = (*env)->GetByteArrayElements(env, text, NULL);
	int ret = dev_write("printer", bytes, len, 1);
	(*env)->ReleaseByteArrayElements(env, text, bytes, JNI_ABORT);
	return ret;
}

/* Feeds len dot lines, logged in printer as ESC J n. */
JNIEXPORT jint JNICALL Java_norlavio_Printer_Feed(JNIEnv *env, jobject thiz, jint len)
{
	int status = printer_status();
	if (status != STATUS_OK)
		return status;
	for (; len > 0; len -= 255) {
		char esc[3] = { 0x1B, 'J', (char)(len > 255 ? 255 : len) };
		if (dev_write("printer", esc, 3, 1) != 0)
			return -1;
	}
	return 0;
}

JNIEXPORT jint JNICALL Java_norlavio_Printer_Stop(JNIEnv *env, jobject thiz)
{
	if (!printer_open)
		return -1;
	printer_stopped = 1;
	return 0;
}

JNIEXPORT jint JNICALL Java_norlavio_Printer_GetDotWidth(JNIEnv *env, jobject thiz)
{
	return PRINTER_DOTS;
}

/* The settings below are kept in files of the same names. */
JNIEXPORT jint JNICALL Java_norlavio_Printer_SetContrast(JNIEnv *env, jobject thiz, jint contrast)
{
	return dev_put_int("printer-contrast", contrast);
}

JNIEXPORT void JNICALL Java_norlavio_Printer_SetStdEpsonMode(JNIEnv *env, jobject thiz, jint flag)
{
	dev_put_int("printer-epson-mode", flag);
}

JNIEXPORT jint JNICALL Java_norlavio_Printer_SetPrintMode(JNIEnv *env, jobject thiz, jint mode)
{
	return dev_put_int("printer-mode", mode);
}
