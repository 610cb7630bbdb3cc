/*
 * Stand-in for libAclasArmPos.so, the driver library of the Aclas terminal, which cannot be had
 * off the device. The terminal's state lives in files in the folder named by ACLAS_DEVICE_DIR.
 */
#ifndef DEVICE_DIR_H
#define DEVICE_DIR_H

#include <jni.h>
#include <stddef.h>

/* Reads up to size bytes of the file name; the count, or -1 when there is no such file. */
long dev_read(const char *name, char *buf, long size);
/* Writes len bytes to name, after what it holds when append is set; 0, or -1 on failure. */
int dev_write(const char *name, const void *data, long len, int append);
int dev_put_int(const char *name, long value);
/* The file's size in bytes, or -1 when there is no such file. */
long dev_size(const char *name);
int dev_exists(const char *name);
void dev_remove(const char *name);
/*
 * Whether the device conn names is there: null is the terminal's board, always there; a USBPort
 * is there when its serial is a line of usb-serials. Its serial ("" for the board) goes to serial.
 */
int dev_attached(JNIEnv *env, jobject conn, char *serial, size_t size);

#endif
