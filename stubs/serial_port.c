/*
 * Stand-in for libAclasArmPos.so, the driver library of the Aclas terminal: norlavio.SerialPort,
 * a real serial device file (a pty will do) in raw mode.
 */
#include <jni.h>

#include <fcntl.h>
#include <termios.h>
#include <unistd.h>

static speed_t to_speed(int baudrate)
{
	switch (baudrate) {
	case 1200: return B1200;
	case 2400: return B2400;
	case 4800: return B4800;
	case 9600: return B9600;
	case 19200: return B19200;
	case 38400: return B38400;
	case 57600: return B57600;
	case 115200: return B115200;
	case 230400: return B230400;
	}
	return B0;
}

/*
 * flags (O_NONBLOCK) hold only for the open itself: reads then never wait anyway (VMIN 0, VTIME 0)
 * and give 0 bytes when nothing came, which Java's streams see as -1 rather than an error.
 */
JNIEXPORT jobject JNICALL Java_norlavio_SerialPort_open(JNIEnv *env, jclass cls, jstring jpath, jint baudrate, jint flags)
{
	speed_t speed = to_speed(baudrate);
	if (speed == B0)
		return NULL;
	const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
	int fd = open(path, O_RDWR | O_NOCTTY | flags);
	(*env)->ReleaseStringUTFChars(env, jpath, path);
	if (fd < 0)
		return NULL;

	struct termios tio;
	if (tcgetattr(fd, &tio) != 0) {
		close(fd);
		return NULL;
	}
	cfmakeraw(&tio);
	tio.c_cflag |= CLOCAL | CREAD;
	tio.c_cc[VMIN] = 0;
	tio.c_cc[VTIME] = 0;
	cfsetispeed(&tio, speed);
	cfsetospeed(&tio, speed);
	if (tcsetattr(fd, TCSANOW, &tio) != 0) {
		close(fd);
		return NULL;
	}
	fcntl(fd, F_SETFL, fcntl(fd, F_GETFL) & ~O_NONBLOCK);

	jclass fdClass = (*env)->FindClass(env, "java/io/FileDescriptor");
	jobject fileDescriptor = (*env)->NewObject(env, fdClass, (*env)->GetMethodID(env, fdClass, "<init>", "()V"));
	(*env)->SetIntField(env, fileDescriptor, (*env)->GetFieldID(env, fdClass, "fd", "I"), fd);
	return fileDescriptor;
}
