/*
 * Stand-in for the maker's OCR library fendemexEngine (com.fendemex.tie), which can't be had.
 * Recognition and the text quality rating are handed to Tesseract through its C API; the
 * recognised word is matched against the word list, one word a line.
 */
#include <jni.h>
#include <tesseract/capi.h>
#include <ctype.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static TessBaseAPI *api = NULL;
static char **words = NULL;
static int nwords = 0;
static int fuzzy = 0;
static int box[4];

static void free_words(void)
{
	for (int i = 0; i < nwords; i++)
		free(words[i]);
	free(words);
	words = NULL;
	nwords = 0;
}

JNIEXPORT void JNICALL Java_com_fendemex_tie_EngineDestroy(JNIEnv *env, jobject obj)
{
	if (api) {
		TessBaseAPIEnd(api);
		TessBaseAPIDelete(api);
		api = NULL;
	}
	free_words();
}

JNIEXPORT jint JNICALL Java_com_fendemex_tie_EngineInit(JNIEnv *env, jobject obj, jboolean rca,
		jstring path)
{
	Java_com_fendemex_tie_EngineDestroy(env, obj);
	api = TessBaseAPICreate();
	if (TessBaseAPIInit3(api, NULL, "eng") != 0) {
		TessBaseAPIDelete(api);
		api = NULL;
		return -1;
	}
	TessBaseAPISetVariable(api, "debug_file", "/dev/null");
	TessBaseAPISetPageSegMode(api, PSM_SPARSE_TEXT);

	const char *name = (*env)->GetStringUTFChars(env, path, NULL);
	FILE *f = fopen(name, "r");
	(*env)->ReleaseStringUTFChars(env, path, name);
	if (!f)
		return 1;
	char line[256];
	while (fgets(line, sizeof line, f)) {
		line[strcspn(line, "\r\n")] = 0;
		if (!line[0])
			continue;
		for (char *p = line; *p; p++)
			*p = tolower((unsigned char)*p);
		words = realloc(words, (nwords + 1) * sizeof *words);
		words[nwords++] = strdup(line);
	}
	fclose(f);
	return 0;
}

/* 1 when a and b differ by one inserted, deleted or changed letter */
static int one_edit(const char *a, const char *b)
{
	size_t la = strlen(a), lb = strlen(b);
	if (la < lb)
		return one_edit(b, a);
	if (la - lb > 1)
		return 0;
	while (*b && *a == *b)
		a++, b++;
	if (la == lb)
		return *a && strcmp(a + 1, b + 1) == 0;
	return strcmp(a + 1, b) == 0;
}

static void set_image(JNIEnv *env, jbyteArray yuv, jint width, jint height)
{
	jbyte *data = (*env)->GetByteArrayElements(env, yuv, NULL);
	TessBaseAPISetImage(api, (const unsigned char *)data, width, height, 1, width);
	(*env)->ReleaseByteArrayElements(env, yuv, data, JNI_ABORT);
}

static jint int_field(JNIEnv *env, jobject obj, const char *name)
{
	jclass cls = (*env)->GetObjectClass(env, obj);
	return (*env)->GetIntField(env, obj, (*env)->GetFieldID(env, cls, name, "I"));
}

JNIEXPORT jstring JNICALL Java_com_fendemex_tie_RecognizeFocusWord(JNIEnv *env, jobject obj,
		jbyteArray yuv, jint width, jint height, jobject point)
{
	if (!api)
		return NULL;
	int x = int_field(env, point, "x"), y = int_field(env, point, "y");
	char word[256] = "";

	set_image(env, yuv, width, height);
	if (TessBaseAPIRecognize(api, NULL) != 0)
		return NULL;
	TessResultIterator *it = TessBaseAPIGetIterator(api);
	if (it) {
		const TessPageIterator *pit = TessResultIteratorGetPageIteratorConst(it);
		do {
			int l, t, r, b;
			if (!TessPageIteratorBoundingBox(pit, RIL_WORD, &l, &t, &r, &b)
					|| x < l || x > r || y < t || y > b)
				continue;
			char *text = TessResultIteratorGetUTF8Text(it, RIL_WORD);
			if (!text)
				continue;
			char *s = text, *e = text + strlen(text);
			while (*s && ispunct((unsigned char)*s))
				s++;
			while (e > s && ispunct((unsigned char)e[-1]))
				e--;
			if (e > s && e - s < (long)sizeof word) {
				memcpy(word, s, e - s);
				word[e - s] = 0;
				box[0] = l, box[1] = t, box[2] = r, box[3] = b;
			}
			TessDeleteText(text);
		} while (!word[0] && TessResultIteratorNext(it, RIL_WORD));
		TessResultIteratorDelete(it);
	}
	if (!word[0])
		return NULL;

	char lower[256];
	int i;
	for (i = 0; word[i]; i++)
		lower[i] = tolower((unsigned char)word[i]);
	lower[i] = 0;
	fuzzy = 0;
	for (i = 0; i < nwords; i++)
		if (strcmp(words[i], lower) == 0)
			return (*env)->NewStringUTF(env, word);
	for (i = 0; i < nwords; i++)
		if (one_edit(words[i], lower)) {
			fuzzy = 1;
			return (*env)->NewStringUTF(env, words[i]);
		}
	return (*env)->NewStringUTF(env, word);
}

JNIEXPORT jobject JNICALL Java_com_fendemex_tie_GetFocusWordRectPos(JNIEnv *env, jobject obj)
{
	jclass cls = (*env)->FindClass(env, "android/graphics/Rect");
	jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(IIII)V");
	return (*env)->NewObject(env, cls, init, box[0], box[1], box[2], box[3]);
}

JNIEXPORT jint JNICALL Java_com_fendemex_tie_IsRecoResFuzzyMatched(JNIEnv *env, jobject obj)
{
	return fuzzy;
}

JNIEXPORT jint JNICALL Java_com_fendemex_tie_GetTextImgQuality(JNIEnv *env, jobject obj,
		jbyteArray yuv, jint width, jint height, jobject rect)
{
	if (!api)
		return 0;
	int l = int_field(env, rect, "left"), t = int_field(env, rect, "top");
	set_image(env, yuv, width, height);
	TessBaseAPISetRectangle(api, l, t, int_field(env, rect, "right") - l,
			int_field(env, rect, "bottom") - t);
	int conf = TessBaseAPIMeanTextConf(api);
	return conf < 0 ? 0 : conf;
}
