/*
 * Stand-in for libAclasArmPos.so, the driver library of the Aclas terminal: the customer display
 * (what it shows is in the file lcd), the cash drawer (a line in drawer each time it opens;
 * drawer-open stands while it is open) and the magnetic card reader (a swipe is the file magcard).
 */
#include "device_dir.h"

#include <stdio.h>
#include <string.h>
#include <unistd.h>

/* 2 lines of 18 characters, each 8 x 16 dots. */
#define LCD_WIDTH 144
#define LCD_HEIGHT 32

static int lcd_open;
static char drawer_serial[256];
static volatile int magcard_open;
static volatile int magcard_stop;

/* 1 when the device is there, else -1. The stand-in shows every type the same way. */
JNIEXPORT jint JNICALL Java_norlavio_AclasLcd0_open(JNIEnv *env, jobject thiz, jint type, jobject conn)
{
	char serial[256];
	lcd_open = dev_attached(env, conn, serial, sizeof serial);
	return lcd_open ? 1 : -1;
}

JNIEXPORT void JNICALL Java_norlavio_AclasLcd0_close(JNIEnv *env, jobject thiz)
{
	lcd_open = 0;
}

/* What comes after the last 0x0C replaces the text; without one it follows what is shown. */
JNIEXPORT jint JNICALL Java_norlavio_AclasLcd0_writeMsg(JNIEnv *env, jobject thiz, jbyteArray msg)
{
	if (!lcd_open)
		return -1;
	jsize len = (*env)->GetArrayLength(env, msg);
	jbyte *bytes = (*env)->GetByteArrayElements(env, msg, NULL);
	jsize start = len;
	while (start > 0 && bytes[start - 1] != 0x0C)
		start--;
	int ret = dev_write("lcd", bytes + start, len - start, start == 0);
	(*env)->ReleaseByteArrayElements(env, msg, bytes, JNI_ABORT);
	return ret;
}

/* The picture replaces the text, shown as rows of '#' (a dot) and ' '. */
JNIEXPORT jint JNICALL Java_norlavio_AclasLcd0_WriteDotMatrix(JNIEnv *env, jobject thiz, jbyteArray dots)
{
	if (!lcd_open)
		return -1;
	jsize len = (*env)->GetArrayLength(env, dots);
	jbyte *bytes = (*env)->GetByteArrayElements(env, dots, NULL);
	char text[(LCD_WIDTH + 1) * LCD_HEIGHT];
	int n = 0;
	for (int y = 0; y < LCD_HEIGHT && (y + 1) * LCD_WIDTH / 8 <= len; y++) {
		for (int x = 0; x < LCD_WIDTH; x++)
			text[n++] = (bytes[y * LCD_WIDTH / 8 + x / 8] & (0x80 >> (x % 8))) ? '#' : ' ';
		text[n++] = '\n';
	}
	(*env)->ReleaseByteArrayElements(env, dots, bytes, JNI_ABORT);
	return dev_write("lcd", text, n, 0);
}

JNIEXPORT jint JNICALL Java_norlavio_AclasLcd0_SetBacklight(JNIEnv *env, jobject thiz, jint on)
{
	return lcd_open ? dev_put_int("lcd-backlight", on) : -1;
}

JNIEXPORT jint JNICALL Java_norlavio_AclasLcd0_SetContrast(JNIEnv *env, jobject thiz, jint contrast)
{
	return lcd_open ? dev_put_int("lcd-contrast", contrast) : -1;
}

JNIEXPORT jint JNICALL Java_norlavio_AclasLcd0_GetDotWidth(JNIEnv *env, jobject thiz)
{
	return LCD_WIDTH;
}

JNIEXPORT jint JNICALL Java_norlavio_AclasLcd0_GetDotHeight(JNIEnv *env, jobject thiz)
{
	return LCD_HEIGHT;
}

/* The drawer hangs on the board until a device that is there takes it: 1, else -1. */
JNIEXPORT jint JNICALL Java_norlavio_Drawer_openWithDevice(JNIEnv *env, jobject thiz, jobject conn)
{
	char serial[256];
	if (!dev_attached(env, conn, serial, sizeof serial))
		return -1;
	strcpy(drawer_serial, serial);
	return 1;
}

JNIEXPORT void JNICALL Java_norlavio_Drawer_close(JNIEnv *env, jobject thiz)
{
	drawer_serial[0] = 0;
}

/* 1 when it opened. The line names the device, or "board". */
JNIEXPORT jint JNICALL Java_norlavio_Drawer_open(JNIEnv *env, jobject thiz)
{
	char line[300];
	int n = snprintf(line, sizeof line, "open %s\n", drawer_serial[0] ? drawer_serial : "board");
	if (dev_write("drawer", line, n, 1) != 0 || dev_write("drawer-open", "", 0, 0) != 0)
		return -1;
	return 1;
}

/* 1 while the drawer is open, 0 once it is pushed shut (drawer-open removed). */
JNIEXPORT jint JNICALL Java_norlavio_Drawer_getStatus(JNIEnv *env, jobject thiz)
{
	return dev_exists("drawer-open");
}

JNIEXPORT jint JNICALL Java_norlavio_aclasMagcardApi_open(JNIEnv *env, jobject thiz, jobject conn)
{
	char serial[256];
	magcard_open = dev_attached(env, conn, serial, sizeof serial);
	return magcard_open ? 1 : -1;
}

JNIEXPORT void JNICALL Java_norlavio_aclasMagcardApi_close(JNIEnv *env, jobject thiz)
{
	magcard_open = 0;
	magcard_stop = 1;
}

/* A swipe is read once: its file goes, and its line ends are not card data. */
JNIEXPORT jint JNICALL Java_norlavio_aclasMagcardApi_read(JNIEnv *env, jobject thiz, jbyteArray data)
{
	if (!magcard_open)
		return -1;
	magcard_stop = 0;
	char card[1024];
	long n;
	while ((n = dev_read("magcard", card, sizeof card)) < 0) {
		if (magcard_stop)
			return 0;
		usleep(20000);
	}
	dev_remove("magcard");
	while (n > 0 && (card[n - 1] == '\n' || card[n - 1] == '\r'))
		n--;
	jsize size = (*env)->GetArrayLength(env, data);
	if (n > size)
		n = size;
	(*env)->SetByteArrayRegion(env, data, 0, n, (jbyte *)card);
	return n;
}

JNIEXPORT jint JNICALL Java_norlavio_aclasMagcardApi_stopRead(JNIEnv *env, jobject thiz)
{
	if (!magcard_open)
		return -1;
	magcard_stop = 1;
	return 0;
}

/* A line in magcard-beep for each beep. */
JNIEXPORT jint JNICALL Java_norlavio_aclasMagcardApi_beep(JNIEnv *env, jobject thiz)
{
	return magcard_open ? dev_write("magcard-beep", "beep\n", 5, 1) : -1;
}
