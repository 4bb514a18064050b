/*
 * De native kant van be.brivenia.javapos.Syslog: openlog, syslog en closelog van het systeem.
 * mvn package bouwt hieruit target/native/libSyslog.so.
 */
#include <jni.h>
#include <syslog.h>

JNIEXPORT void JNICALL Java_be_brivenia_javapos_Syslog_nopenlog(JNIEnv *env, jclass cls)
{
	openlog("javapos", LOG_PID, LOG_USER);
}

/* level is the syslog priority: Syslog.EMERG (0) up to Syslog.DEBUG (7) */
JNIEXPORT void JNICALL Java_be_brivenia_javapos_Syslog_nsyslog(JNIEnv *env, jclass cls, jint level, jstring msg)
{
	const char *tekst = (*env)->GetStringUTFChars(env, msg, NULL);
	if (tekst == NULL)
		return;
	syslog(level, "%s", tekst);
	(*env)->ReleaseStringUTFChars(env, msg, tekst);
}

JNIEXPORT void JNICALL Java_be_brivenia_javapos_Syslog_ncloselog(JNIEnv *env, jclass cls)
{
	closelog();
}
