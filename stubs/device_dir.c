/*
 * Stand-in for libAclasArmPos.so, the driver library of the Aclas terminal: the files of its
 * state folder (ACLAS_DEVICE_DIR).
 */
#include "device_dir.h"

#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

static void dev_path(char *path, const char *name)
{
	snprintf(path, 4096, "%s/%s", getenv("ACLAS_DEVICE_DIR"), name);
}

long dev_read(const char *name, char *buf, long size)
{
	char path[4096];
	dev_path(path, name);
	FILE *f = fopen(path, "rb");
	if (f == NULL)
		return -1;
	long n = (long)fread(buf, 1, size, f);
	fclose(f);
	return n;
}

int dev_write(const char *name, const void *data, long len, int append)
{
	char path[4096];
	dev_path(path, name);
	FILE *f = fopen(path, append ? "ab" : "wb");
	if (f == NULL)
		return -1;
	long n = (long)fwrite(data, 1, len, f);
	return (fclose(f) == 0 && n == len) ? 0 : -1;
}

int dev_put_int(const char *name, long value)
{
	char text[32];
	int n = snprintf(text, sizeof text, "%ld\n", value);
	return dev_write(name, text, n, 0);
}

long dev_size(const char *name)
{
	char path[4096];
	struct stat st;
	dev_path(path, name);
	return stat(path, &st) == 0 ? (long)st.st_size : -1;
}

int dev_exists(const char *name)
{
	char path[4096];
	dev_path(path, name);
	return access(path, F_OK) == 0;
}

void dev_remove(const char *name)
{
	char path[4096];
	dev_path(path, name);
	unlink(path);
}

int dev_attached(JNIEnv *env, jobject conn, char *serial, size_t size)
{
	serial[0] = 0;
	if (conn == NULL)
		return 1;
	jfieldID field = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, conn), "serial", "Ljava/lang/String;");
	jstring js = (jstring)(*env)->GetObjectField(env, conn, field);
	const char *s = (*env)->GetStringUTFChars(env, js, NULL);
	snprintf(serial, size, "%s", s);
	(*env)->ReleaseStringUTFChars(env, js, s);

	char list[8192];
	long n = dev_read("usb-serials", list, sizeof list - 1);
	if (n < 0 || serial[0] == 0)
		return 0;
	list[n] = 0;
	char *rest;
	for (char *line = strtok_r(list, "\r\n", &rest); line != NULL; line = strtok_r(NULL, "\r\n", &rest))
		if (strcmp(line, serial) == 0)
			return 1;
	return 0;
}
