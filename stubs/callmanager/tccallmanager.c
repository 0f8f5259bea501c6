/*
 * Stand-in for the device's native SIP/media engine, libtccallmanager (loaded by
 * com.obbefen.soho.ipphone.ObbefenCallManagerAgent). It carries no audio or video: it keeps one
 * call's state and reports it back through the agent's On... methods from its own thread, as the
 * engine does.
 *
 *  - MakeCall reports waiting-for-answer with the ringback tone, then connected.
 *  - AnswerCall reports connected; EndCall, CancelCall and RejectCall report idle.
 *  - ConfigCallManager reads <LocalSipPort> from the configuration; StartCallManager listens on
 *    that UDP port of 127.0.0.1. A datagram holding a calling number rings the panel (ringing,
 *    ring tone); the datagram "BYE" ends the current call from the far end (idle, tone stops).
 *  - Starting, re-registering and the periodic SIP register report SIP registered; Unregister
 *    reports unregistered.
 * Every other entry point is accepted and does nothing.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <sys/socket.h>

#define FN(name) Java_com_obbefen_soho_ipphone_ObbefenCallManagerAgent_##name

enum { IDLE = 0, RINGING = 2, WAITANSWER = 3, CONNECT = 4 };
enum { EV_STATE, EV_TONE, EV_REGISTRATION };
enum { TONE_STOP = 0, TONE_RING = 4, TONE_RINGBACK = 10 };

struct event {
	long long due_ms;
	int generation;
	int kind;
	int value;
	char number[64];
	struct event *next;
};

static JavaVM *jvm;
static jobject agent;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t wake = PTHREAD_COND_INITIALIZER;
static struct event *queue;
static int generation;
static int call_state = IDLE;
static char call_number[64];
static int sip_port = 7080;
static int udp_socket = -1;
static int worker_started;

static long long now_ms(void)
{
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return ts.tv_sec * 1000LL + ts.tv_nsec / 1000000;
}

/* Queues an event; a call event is dropped when the call changes before it is due. Lock held. */
static void post(long long delay_ms, int kind, int value)
{
	struct event *e = calloc(1, sizeof *e), **at = &queue;
	e->due_ms = now_ms() + delay_ms;
	e->generation = generation;
	e->kind = kind;
	e->value = value;
	strncpy(e->number, call_number, sizeof e->number - 1);
	while (*at && (*at)->due_ms <= e->due_ms)
		at = &(*at)->next;
	e->next = *at;
	*at = e;
	pthread_cond_signal(&wake);
}

/* Starts a new call state: earlier call events still queued no longer apply. Lock held. */
static void change_call(int state, long long delay_ms)
{
	generation++;
	call_state = state;
	post(delay_ms, EV_STATE, state);
}

static void deliver(JNIEnv *env, struct event *e)
{
	jclass cls = (*env)->GetObjectClass(env, agent);
	if (e->kind == EV_STATE) {
		jmethodID m = (*env)->GetMethodID(env, cls, "OnCallStateChanged",
				"(IIIILjava/lang/String;Ljava/lang/String;)V");
		jstring number = (*env)->NewStringUTF(env, e->number);
		(*env)->CallVoidMethod(env, agent, m, 0, e->value, 0, 0, number, number);
		(*env)->DeleteLocalRef(env, number);
	} else if (e->kind == EV_TONE) {
		jmethodID m = (*env)->GetMethodID(env, cls, "OnPlayTone", "(II)V");
		(*env)->CallVoidMethod(env, agent, m, 0, e->value);
	} else {
		jmethodID m = (*env)->GetMethodID(env, cls, "OnRegistrationStateChanged", "(III)V");
		(*env)->CallVoidMethod(env, agent, m, 0, 0, e->value);
	}
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
	(*env)->DeleteLocalRef(env, cls);
}

static void *worker(void *unused)
{
	JNIEnv *env;
	(void) unused;
	(*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **) &env, NULL);
	pthread_mutex_lock(&lock);
	for (;;) {
		if (!queue) {
			pthread_cond_wait(&wake, &lock);
			continue;
		}
		long long wait = queue->due_ms - now_ms();
		if (wait > 0) {
			struct timespec ts;
			clock_gettime(CLOCK_REALTIME, &ts);
			ts.tv_sec += wait / 1000;
			ts.tv_nsec += (wait % 1000) * 1000000;
			if (ts.tv_nsec >= 1000000000) {
				ts.tv_sec++;
				ts.tv_nsec -= 1000000000;
			}
			pthread_cond_timedwait(&wake, &lock, &ts);
			continue;
		}
		struct event *e = queue;
		queue = e->next;
		int stale = e->kind != EV_REGISTRATION && e->generation != generation;
		pthread_mutex_unlock(&lock);
		if (!stale)
			deliver(env, e);
		free(e);
		pthread_mutex_lock(&lock);
	}
	return NULL;
}

/* Remembers the agent and starts the reporting thread on the first call from Java. */
static void attach(JNIEnv *env, jobject thiz)
{
	pthread_mutex_lock(&lock);
	if (!worker_started) {
		pthread_t t;
		(*env)->GetJavaVM(env, &jvm);
		agent = (*env)->NewGlobalRef(env, thiz);
		worker_started = 1;
		pthread_create(&t, NULL, worker, NULL);
		pthread_detach(t);
	}
	pthread_mutex_unlock(&lock);
}

static void *sip_listener(void *arg)
{
	int fd = (int) (long) arg;
	char buf[64];
	for (;;) {
		ssize_t n = recv(fd, buf, sizeof buf - 1, 0);
		if (n <= 0)
			break;
		while (n > 0 && (buf[n - 1] == '\n' || buf[n - 1] == '\r' || buf[n - 1] == ' '))
			n--;
		buf[n] = 0;
		pthread_mutex_lock(&lock);
		if (strcmp(buf, "BYE") == 0) {
			if (call_state != IDLE) {
				change_call(IDLE, 0);
				post(0, EV_TONE, TONE_STOP);
			}
		} else if (n > 0 && call_state == IDLE) {
			strncpy(call_number, buf, sizeof call_number - 1);
			change_call(RINGING, 0);
			post(0, EV_TONE, TONE_RING);
		}
		pthread_mutex_unlock(&lock);
	}
	close(fd);
	return NULL;
}

static int report_registered(JNIEnv *env, jobject thiz, int registered)
{
	attach(env, thiz);
	pthread_mutex_lock(&lock);
	post(100, EV_REGISTRATION, registered);
	pthread_mutex_unlock(&lock);
	return 0;
}

JNIEXPORT jint JNICALL FN(InitCallManager)(JNIEnv *env, jobject thiz)
{
	attach(env, thiz);
	return 0;
}

JNIEXPORT jint JNICALL FN(ConfigCallManager)(JNIEnv *env, jobject thiz, jstring config)
{
	const char *xml = (*env)->GetStringUTFChars(env, config, NULL);
	const char *port = strstr(xml, "<LocalSipPort>");
	attach(env, thiz);
	if (port)
		sip_port = atoi(port + strlen("<LocalSipPort>"));
	(*env)->ReleaseStringUTFChars(env, config, xml);
	return 0;
}

JNIEXPORT jint JNICALL FN(StartCallManager)(JNIEnv *env, jobject thiz)
{
	struct sockaddr_in addr;
	pthread_t t;
	int fd;
	if (udp_socket < 0) {
		fd = socket(AF_INET, SOCK_DGRAM, 0);
		memset(&addr, 0, sizeof addr);
		addr.sin_family = AF_INET;
		addr.sin_port = htons(sip_port);
		addr.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
		if (fd >= 0 && bind(fd, (struct sockaddr *) &addr, sizeof addr) == 0) {
			udp_socket = fd;
			pthread_create(&t, NULL, sip_listener, (void *) (long) fd);
			pthread_detach(t);
		} else if (fd >= 0) {
			close(fd);
		}
	}
	return report_registered(env, thiz, 1);
}

JNIEXPORT jint JNICALL FN(StopCallManager)(JNIEnv *env, jobject thiz)
{
	(void) env; (void) thiz;
	if (udp_socket >= 0) {
		shutdown(udp_socket, SHUT_RDWR);
		udp_socket = -1;
	}
	return 0;
}

JNIEXPORT jint JNICALL FN(Reregister)(JNIEnv *env, jobject thiz, jint line)
{
	(void) line;
	return report_registered(env, thiz, 1);
}

JNIEXPORT jint JNICALL FN(UISendSIPRegister)(JNIEnv *env, jobject thiz, jint line)
{
	(void) line;
	return report_registered(env, thiz, 1);
}

JNIEXPORT jint JNICALL FN(Unregister)(JNIEnv *env, jobject thiz, jint line)
{
	(void) line;
	return report_registered(env, thiz, 0);
}

JNIEXPORT jint JNICALL FN(MakeCall)(JNIEnv *env, jobject thiz, jint line, jstring dest)
{
	const char *number = (*env)->GetStringUTFChars(env, dest, NULL);
	(void) line;
	attach(env, thiz);
	pthread_mutex_lock(&lock);
	memset(call_number, 0, sizeof call_number);
	strncpy(call_number, number, sizeof call_number - 1);
	change_call(WAITANSWER, 100);
	post(150, EV_TONE, TONE_RINGBACK);
	/* the far end answers */
	post(1500, EV_TONE, TONE_STOP);
	post(1500, EV_STATE, CONNECT);
	pthread_mutex_unlock(&lock);
	(*env)->ReleaseStringUTFChars(env, dest, number);
	return 0;
}

JNIEXPORT jint JNICALL FN(AnswerCall)(JNIEnv *env, jobject thiz, jint call)
{
	(void) call;
	attach(env, thiz);
	pthread_mutex_lock(&lock);
	if (call_state == RINGING) {
		change_call(CONNECT, 50);
		post(0, EV_TONE, TONE_STOP);
	}
	pthread_mutex_unlock(&lock);
	return 0;
}

static jint end_call(JNIEnv *env, jobject thiz)
{
	attach(env, thiz);
	pthread_mutex_lock(&lock);
	if (call_state != IDLE) {
		change_call(IDLE, 50);
		post(0, EV_TONE, TONE_STOP);
	}
	pthread_mutex_unlock(&lock);
	return 0;
}

JNIEXPORT jint JNICALL FN(EndCall)(JNIEnv *env, jobject thiz, jint call)
{
	(void) call;
	return end_call(env, thiz);
}

JNIEXPORT jint JNICALL FN(CancelCall)(JNIEnv *env, jobject thiz, jint call)
{
	(void) call;
	return end_call(env, thiz);
}

JNIEXPORT jint JNICALL FN(RejectCall)(JNIEnv *env, jobject thiz, jint call, jint reason)
{
	(void) call; (void) reason;
	return end_call(env, thiz);
}

/* Entry points that the stand-in accepts without any effect. */
#define ACCEPT(name, ...) \
	JNIEXPORT jint JNICALL FN(name)(JNIEnv *env, jobject thiz, ##__VA_ARGS__) \
	{ (void) env; (void) thiz; return 0; }

ACCEPT(CodecForceUpdate)
ACCEPT(MySystemCmd, jstring cmd, jstring arg)
ACCEPT(Register, jint line)
ACCEPT(UISendSIPNATKeepalive, jint line)
ACCEPT(Conference, jint line, jint call)
ACCEPT(StopAudioMW)
ACCEPT(ConfigITRIMW, jstring config, jint call, jstring path, jstring path1)
ACCEPT(DisplayVideoRemoteView)
ACCEPT(StopVideoMW)
ACCEPT(GetITRITXGain, jint type)
ACCEPT(UpdateITRITXGain, jint gain, jint type)
ACCEPT(GetITRIRXGain, jint type)
ACCEPT(UpdateITRIRXGain, jint gain, jint type)
ACCEPT(PlayTone, jint session, jint tone)
ACCEPT(StopTone, jint tone)
ACCEPT(AttendTransfer, jint line, jint attend, jint options)
ACCEPT(BlindTransfer, jint call, jstring dest)
ACCEPT(HoldCall, jint call)
ACCEPT(ResumeCall, jint call)
ACCEPT(MuteOnCall, jint call)
ACCEPT(MuteOffCall, jint call)
ACCEPT(ForwardCall, jint call, jint type, jstring address)
ACCEPT(MuteOnVideo)
ACCEPT(MuteOffVideo)
ACCEPT(OpenVideo, jint call)
ACCEPT(CloseVideo, jint call)
ACCEPT(SetCallPartner, jint type)
ACCEPT(SetDeviceType, jint type)
ACCEPT(PlayDTMF, jint call, jint session, jchar dtmf, jint time, jint level)
ACCEPT(SendIGNotify, jint line, jstring unit)
ACCEPT(CustomizeVideoParameter, jstring config)

JNIEXPORT void JNICALL FN(initCaptureJNI)(JNIEnv *env, jclass cls, jint size, jint rate)
{
	(void) env; (void) cls; (void) size; (void) rate;
}

JNIEXPORT void JNICALL FN(initPlaybackJNI)(JNIEnv *env, jclass cls, jint size, jint rate)
{
	(void) env; (void) cls; (void) size; (void) rate;
}

JNIEXPORT void JNICALL FN(prepareQuitCapture)(JNIEnv *env, jclass cls)
{
	(void) env; (void) cls;
}

JNIEXPORT void JNICALL FN(prepareQuitPlayback)(JNIEnv *env, jclass cls)
{
	(void) env; (void) cls;
}
