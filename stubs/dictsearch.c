/*
 * Stand-in for the maker's dictionary library dictsearch (com.nornenor.wordtrans), which can't be
 * had. It reads ecdict.dat, a GBK text file with one entry a line: word, brief translation and
 * explanation, separated by tabs. Words are found whatever their case.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

struct entry {
	char *word, *trans, *explain;
};

static struct entry *dict = NULL;
static int nentries = 0;

JNIEXPORT void JNICALL Java_com_nornenor_wordtrans_EndDict(JNIEnv *env, jobject obj)
{
	for (int i = 0; i < nentries; i++)
		free(dict[i].word);
	free(dict);
	dict = NULL;
	nentries = 0;
}

JNIEXPORT jint JNICALL Java_com_nornenor_wordtrans_IniDict(JNIEnv *env, jobject obj,
		jbyteArray dicfile)
{
	Java_com_nornenor_wordtrans_EndDict(env, obj);
	jsize len = (*env)->GetArrayLength(env, dicfile);
	char path[4096];
	if (len > (jsize)sizeof path - 16)
		return -1;
	(*env)->GetByteArrayRegion(env, dicfile, 0, len, (jbyte *)path);
	strcpy(path + len, "ecdict.dat");

	FILE *f = fopen(path, "rb");
	if (!f)
		return -1;
	char line[4096];
	while (fgets(line, sizeof line, f)) {
		line[strcspn(line, "\r\n")] = 0;
		char *trans = strchr(line, '\t');
		char *explain = trans ? strchr(trans + 1, '\t') : NULL;
		if (!explain)
			continue;
		*trans++ = 0;
		*explain++ = 0;
		/* one block a line: the three fields point into it */
		size_t lw = strlen(line) + 1, lt = strlen(trans) + 1;
		char *block = malloc(lw + lt + strlen(explain) + 1);
		dict = realloc(dict, (nentries + 1) * sizeof *dict);
		dict[nentries].word = strcpy(block, line);
		dict[nentries].trans = strcpy(block + lw, trans);
		dict[nentries].explain = strcpy(block + lw + lt, explain);
		nentries++;
	}
	fclose(f);
	return nentries;
}

static struct entry *find(JNIEnv *env, jbyteArray key)
{
	jsize len = (*env)->GetArrayLength(env, key);
	char word[256];
	if (len >= (jsize)sizeof word)
		return NULL;
	(*env)->GetByteArrayRegion(env, key, 0, len, (jbyte *)word);
	word[len] = 0;
	for (int i = 0; i < nentries; i++)
		if (strcasecmp(dict[i].word, word) == 0)
			return &dict[i];
	return NULL;
}

static jbyteArray bytes(JNIEnv *env, const char *s)
{
	jsize len = strlen(s);
	jbyteArray arr = (*env)->NewByteArray(env, len);
	(*env)->SetByteArrayRegion(env, arr, 0, len, (const jbyte *)s);
	return arr;
}

JNIEXPORT jbyteArray JNICALL Java_com_nornenor_wordtrans_TranslateWord(JNIEnv *env, jobject obj,
		jbyteArray key)
{
	struct entry *e = find(env, key);
	return e ? bytes(env, e->trans) : NULL;
}

JNIEXPORT jbyteArray JNICALL Java_com_nornenor_wordtrans_SearchWordExplain(JNIEnv *env,
		jobject obj, jbyteArray key)
{
	struct entry *e = find(env, key);
	return e ? bytes(env, e->explain) : NULL;
}
