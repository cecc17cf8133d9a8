/*
 * Stand-in for the vendor's native library XEI_jni (libXEI_jni.so).
 *
 * The vendor's S/MIME engine can't be had, so this file takes its place: it
 * implements only the natives of xei.smime.jni.XecureLib that the Java code
 * calls, and does the real work with OpenSSL's CMS. Key arguments are read by
 * their content: a PEM certificate is a recipient, a PEM private key is passed
 * over, any other bytes are a password. check_license always refuses.
 */
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

/* pem.h first: cms.h declares PEM_write_bio_CMS only where pem.h came before it */
#include <openssl/pem.h>
#include <openssl/bio.h>
#include <openssl/cms.h>
#include <openssl/err.h>
#include <openssl/evp.h>
#include <openssl/provider.h>
#include <openssl/rand.h>
#include <openssl/x509.h>

#include "xei_smime_jni_XecureLib.h"

#define SALT_LEN 16
#define IV_LEN 12
#define TAG_LEN 16
#define KDF_ROUNDS 10000

typedef struct {
	char *data;	/* NUL-terminated copy, NULL for a null or empty array */
	int len;
} buf_t;

typedef struct {
	buf_t *key;
	int n, size;
} keys_t;

static char *log_dir = NULL;
static char *log_prefix = NULL;
static int log_level = -1;

static buf_t tpl_body, tpl_url, tpl_ver;
static int use_template = 0;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	OSSL_PROVIDER_load(NULL, "default");
	OSSL_PROVIDER_load(NULL, "legacy");
	return JNI_VERSION_1_8;
}

static buf_t get_bytes(JNIEnv *env, jbyteArray a)
{
	buf_t b = { NULL, 0 };
	if (a == NULL || (b.len = (*env)->GetArrayLength(env, a)) == 0)
		return b;
	b.data = malloc(b.len + 1);
	(*env)->GetByteArrayRegion(env, a, 0, b.len, (jbyte *)b.data);
	b.data[b.len] = '\0';
	return b;
}

static jbyteArray new_bytes(JNIEnv *env, const char *data, int len)
{
	jbyteArray a = (*env)->NewByteArray(env, len);
	(*env)->SetByteArrayRegion(env, a, 0, len, (const jbyte *)data);
	return a;
}

static jbyteArray bio_bytes(JNIEnv *env, BIO *bio)
{
	char *data;
	long len = BIO_get_mem_data(bio, &data);
	jbyteArray a = new_bytes(env, data, (int)len);
	BIO_free(bio);
	return a;
}

static void set_status(JNIEnv *env, jobject self, int code, jbyteArray msg)
{
	jclass cls = (*env)->GetObjectClass(env, self);
	(*env)->SetIntField(env, self, (*env)->GetFieldID(env, cls, "errno", "I"), code);
	(*env)->SetObjectField(env, self, (*env)->GetFieldID(env, cls, "errMsg", "[B"), msg);
}

static void succeed(JNIEnv *env, jobject self)
{
	set_status(env, self, 0, NULL);
}

/* Sets errno and errMsg on the calling XecureLib, and logs the failure. */
static void fail(JNIEnv *env, jobject self, int code, const char *what)
{
	char msg[512];
	unsigned long err = ERR_get_error();

	if (err != 0)
		snprintf(msg, sizeof(msg), "%s: %s", what, ERR_reason_error_string(err));
	else
		snprintf(msg, sizeof(msg), "%s", what);
	ERR_clear_error();
	set_status(env, self, code, new_bytes(env, msg, strlen(msg)));

	if (log_dir != NULL && log_level >= 0) {
		char path[1024], stamp[32];
		time_t now = time(NULL);
		FILE *f;
		snprintf(path, sizeof(path), "%s/%s_jni.log", log_dir, log_prefix ? log_prefix : "xei");
		strftime(stamp, sizeof(stamp), "%Y/%m/%d %H:%M:%S", localtime(&now));
		if ((f = fopen(path, "a")) != NULL) {
			fprintf(f, "%s [XEI_jni] error %d: %s\n", stamp, code, msg);
			fclose(f);
		}
	}
}

static void add_key(keys_t *keys, JNIEnv *env, jbyteArray a)
{
	if (a == NULL)
		return;
	if (keys->n == keys->size) {
		keys->size = keys->size ? 2 * keys->size : 8;
		keys->key = realloc(keys->key, keys->size * sizeof(buf_t));
	}
	keys->key[keys->n++] = get_bytes(env, a);
}

/* Adds n byte[] arguments. */
static void add_args(keys_t *keys, JNIEnv *env, int n, ...)
{
	va_list ap;
	va_start(ap, n);
	while (n-- > 0)
		add_key(keys, env, va_arg(ap, jbyteArray));
	va_end(ap);
}

static void add_keys(keys_t *keys, JNIEnv *env, jobjectArray list)
{
	int i, n = (list == NULL) ? 0 : (*env)->GetArrayLength(env, list);
	for (i = 0; i < n; i++)
		add_key(keys, env, (jbyteArray)(*env)->GetObjectArrayElement(env, list, i));
}

static void free_keys(keys_t *keys)
{
	int i;
	for (i = 0; i < keys->n; i++)
		free(keys->key[i].data);
	free(keys->key);
	keys->key = NULL;
	keys->n = keys->size = 0;
}

static const char *cipher_name(int code)
{
	switch (code) {
	case 0: case 21: return "DES-CBC";
	case 1: case 22: return "DES-EDE3-CBC";
	case 2: return "RC2-CBC";
	case 10: case 24: return "SEED-CBC";
	case 12: case 26: return "ARIA-128-CBC";
	case 13: return "AES-128-CBC";
	}
	return NULL;
}

static int is_cert(const buf_t *b)
{
	return b->data != NULL && strstr(b->data, "-----BEGIN CERTIFICATE-----") != NULL;
}

static int is_private_key(const buf_t *b)
{
	return b->data != NULL && strstr(b->data, "PRIVATE KEY-----") != NULL;
}

static void write_escaped(BIO *out, const char *s, int len)
{
	int i;
	for (i = 0; i < len; i++) {
		switch (s[i]) {
		case '<': BIO_puts(out, "&lt;"); break;
		case '>': BIO_puts(out, "&gt;"); break;
		case '&': BIO_puts(out, "&amp;"); break;
		case '"': BIO_puts(out, "&quot;"); break;
		default: BIO_write(out, s + i, 1);
		}
	}
}

static void write_base64(BIO *out, const buf_t *b)
{
	BIO *b64 = BIO_new(BIO_f_base64());
	BIO_push(b64, out);
	if (b->len > 0)
		BIO_write(b64, b->data, b->len);
	(void)BIO_flush(b64);
	BIO_pop(b64);
	BIO_free(b64);
}

static void new_boundary(char *boundary)
{
	unsigned char r[12];
	int i;
	RAND_bytes(r, sizeof(r));
	strcpy(boundary, "xei-");
	for (i = 0; i < (int)sizeof(r); i++)
		sprintf(boundary + 4 + 2 * i, "%02x", r[i]);
}

/* One MIME part: its headers, then the body as it is or in base64. */
static void write_part(BIO *out, const char *boundary, const char *headers, const buf_t *body, int base64)
{
	BIO_printf(out, "--%s\r\n%sContent-Transfer-Encoding: %s\r\n\r\n", boundary, headers, base64 ? "base64" : "8bit");
	if (base64)
		write_base64(out, body);
	else if (body->len > 0)
		BIO_write(out, body->data, body->len);
	BIO_puts(out, "\r\n");
}

/* The HTML secure mail page that carries the payload. */
static jbyteArray html_page(JNIEnv *env, const char *payload, int len, const buf_t *sender, const buf_t *recipient)
{
	BIO *out = BIO_new(BIO_s_mem());

	BIO_puts(out, "<html>\n<head><meta charset=\"UTF-8\"><title>Secure mail</title></head>\n<body>\n");
	if (sender->data != NULL) {
		BIO_puts(out, "<p class=\"sender\">");
		write_escaped(out, sender->data, sender->len);
		BIO_puts(out, "</p>\n");
	}
	if (recipient->data != NULL) {
		BIO_puts(out, "<p class=\"recipient\">");
		write_escaped(out, recipient->data, recipient->len);
		BIO_puts(out, "</p>\n");
	}
	if (use_template) {
		if (tpl_body.data != NULL)
			BIO_printf(out, "<div class=\"template\">%s</div>\n", tpl_body.data);
		if (tpl_url.data != NULL) {
			BIO_puts(out, "<img class=\"banner\" src=\"");
			write_escaped(out, tpl_url.data, tpl_url.len);
			BIO_puts(out, "?version=");
			if (tpl_ver.data != NULL)
				write_escaped(out, tpl_ver.data, tpl_ver.len);
			BIO_puts(out, "\">\n");
		}
	}
	BIO_puts(out, "<pre class=\"secure\">\n");
	write_escaped(out, payload, len);
	BIO_puts(out, "</pre>\n</body>\n</html>\n");
	return bio_bytes(env, out);
}

/*
 * Envelopes msg for every key with the cipher of the given code, and answers it
 * as S/MIME or, with html set, as an HTML page. Frees the keys and buffers.
 */
static jbyteArray seal(JNIEnv *env, jobject self, keys_t *keys, int code, buf_t msg,
		int html, buf_t sender, buf_t recipient)
{
	const char *name = cipher_name(code);
	EVP_CIPHER *cipher = NULL;
	CMS_ContentInfo *cms = NULL;
	BIO *in = NULL, *out = NULL;
	jbyteArray result = NULL;
	int i, recipients = 0;

	if (name == NULL || (cipher = EVP_CIPHER_fetch(NULL, name, NULL)) == NULL) {
		fail(env, self, 1, "unsupported cipher");
		goto end;
	}
	if (msg.data == NULL) {
		fail(env, self, 2, "no message");
		goto end;
	}
	if ((cms = CMS_encrypt(NULL, NULL, cipher, CMS_BINARY | CMS_PARTIAL)) == NULL) {
		fail(env, self, 5, "enveloping failed");
		goto end;
	}
	for (i = 0; i < keys->n; i++) {
		buf_t *k = &keys->key[i];
		if (k->data == NULL || is_private_key(k))
			continue;
		if (is_cert(k)) {
			BIO *b = BIO_new_mem_buf(k->data, k->len);
			X509 *x = PEM_read_bio_X509(b, NULL, NULL, NULL);
			BIO_free(b);
			if (x == NULL || CMS_add1_recipient_cert(cms, x, 0) == NULL) {
				X509_free(x);
				fail(env, self, 3, "bad recipient certificate");
				goto end;
			}
			X509_free(x);
		} else if (CMS_add0_recipient_password(cms, -1, NID_undef, NID_undef,
				OPENSSL_memdup(k->data, k->len), k->len, NULL) == NULL) {
			fail(env, self, 3, "bad recipient password");
			goto end;
		}
		recipients++;
	}
	if (recipients == 0) {
		fail(env, self, 4, "no recipient");
		goto end;
	}
	in = BIO_new_mem_buf(msg.data, msg.len);
	out = BIO_new(BIO_s_mem());
	if (!CMS_final(cms, in, NULL, CMS_BINARY)) {
		fail(env, self, 5, "enveloping failed");
		goto end;
	}
	if (html) {
		BIO *pem = BIO_new(BIO_s_mem());
		char *data;
		long len;
		PEM_write_bio_CMS(pem, cms);
		len = BIO_get_mem_data(pem, &data);
		result = html_page(env, data, (int)len, &sender, &recipient);
		BIO_free(pem);
	} else {
		SMIME_write_CMS(out, cms, NULL, CMS_BINARY);
		result = bio_bytes(env, out);
		out = NULL;
	}
	succeed(env, self);
end:
	BIO_free(in);
	BIO_free(out);
	CMS_ContentInfo_free(cms);
	EVP_CIPHER_free(cipher);
	free_keys(keys);
	free(msg.data);
	free(sender.data);
	free(recipient.data);
	return result;
}

static buf_t none(void)
{
	buf_t b = { NULL, 0 };
	return b;
}

static int pass_cb(char *buf, int size, int rwflag, void *u)
{
	buf_t *pass = u;
	if (pass == NULL || pass->data == NULL || pass->len > size)
		return 0;
	memcpy(buf, pass->data, pass->len);
	return pass->len;
}

static EVP_PKEY *read_key(const buf_t *key, buf_t *pass)
{
	BIO *b = BIO_new_mem_buf(key->data, key->len);
	EVP_PKEY *pkey = PEM_read_bio_PrivateKey(b, NULL, pass_cb, pass);
	BIO_free(b);
	ERR_clear_error();
	return pkey;
}

/*
 * Signs into a detached multipart/signed S/MIME message. The arguments are read
 * by content: certificates, the private key, the password that opens the key,
 * and the message, the first other argument that is not empty.
 */
static jbyteArray sign(JNIEnv *env, jobject self, keys_t *args, int html)
{
	STACK_OF(X509) *chain = sk_X509_new_null();
	X509 *signer = NULL;
	EVP_PKEY *pkey = NULL;
	CMS_ContentInfo *cms = NULL;
	buf_t *key = NULL, *msg = NULL, empty = none();
	BIO *in = NULL, *out = NULL;
	jbyteArray result = NULL;
	int i, used = -1, flags = CMS_DETACHED | CMS_STREAM;

	for (i = 0; i < args->n; i++) {
		if (is_private_key(&args->key[i]))
			key = &args->key[i];
	}
	if (key == NULL) {
		fail(env, self, 10, "no private key");
		goto end;
	}
	pkey = read_key(key, NULL);
	for (i = 0; pkey == NULL && i < args->n; i++) {
		buf_t *b = &args->key[i];
		if (b != key && b->data != NULL && !is_cert(b) && (pkey = read_key(key, b)) != NULL)
			used = i;
	}
	if (pkey == NULL) {
		fail(env, self, 11, "the private key could not be opened");
		goto end;
	}
	for (i = 0; i < args->n; i++) {
		buf_t *b = &args->key[i];
		if (is_cert(b)) {
			BIO *bio = BIO_new_mem_buf(b->data, b->len);
			X509 *x;
			while ((x = PEM_read_bio_X509(bio, NULL, NULL, NULL)) != NULL) {
				if (signer == NULL && X509_check_private_key(x, pkey))
					signer = x;
				else
					sk_X509_push(chain, x);
			}
			BIO_free(bio);
			ERR_clear_error();
		} else if (msg == NULL && b != key && i != used && b->data != NULL) {
			msg = b;
		}
	}
	if (signer == NULL) {
		fail(env, self, 12, "no certificate for the private key");
		goto end;
	}
	if (msg == NULL) {
		fail(env, self, 2, "no message");
		goto end;
	}
	in = BIO_new_mem_buf(msg->data, msg->len);
	out = BIO_new(BIO_s_mem());
	if ((cms = CMS_sign(signer, pkey, chain, in, flags)) == NULL
			|| !SMIME_write_CMS(out, cms, in, flags)) {
		fail(env, self, 13, "signing failed");
		goto end;
	}
	if (html) {
		char *data;
		long len = BIO_get_mem_data(out, &data);
		result = html_page(env, data, (int)len, &empty, &empty);
	} else {
		result = bio_bytes(env, out);
		out = NULL;
	}
	succeed(env, self);
end:
	BIO_free(in);
	BIO_free(out);
	CMS_ContentInfo_free(cms);
	X509_free(signer);
	sk_X509_pop_free(chain, X509_free);
	EVP_PKEY_free(pkey);
	free_keys(args);
	return result;
}

JNIEXPORT jint JNICALL Java_xei_smime_jni_XecureLib_init_1jni(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_xei_smime_jni_XecureLib_init_1jni_1log(JNIEnv *env, jobject self,
		jbyteArray dir, jbyteArray prefix, jint level)
{
	free(log_dir);
	free(log_prefix);
	log_dir = get_bytes(env, dir).data;
	log_prefix = get_bytes(env, prefix).data;
	log_level = level;
	return 0;
}

JNIEXPORT jint JNICALL Java_xei_smime_jni_XecureLib_set_1config(JNIEnv *env, jobject self, jbyteArray file)
{
	buf_t name = get_bytes(env, file);
	FILE *f = (name.data == NULL) ? NULL : fopen(name.data, "r");
	free(name.data);
	if (f == NULL)
		return -1;
	fclose(f);
	return 0;
}

JNIEXPORT jint JNICALL Java_xei_smime_jni_XecureLib_check_1license(JNIEnv *env, jobject self, jbyteArray dir)
{
	return -1;
}

JNIEXPORT jint JNICALL Java_xei_smime_jni_XecureLib_set_1template(JNIEnv *env, jobject self,
		jbyteArray body, jbyteArray url, jbyteArray version)
{
	free(tpl_body.data);
	free(tpl_url.data);
	free(tpl_ver.data);
	tpl_body = get_bytes(env, body);
	tpl_url = get_bytes(env, url);
	tpl_ver = get_bytes(env, version);
	return 0;
}

JNIEXPORT void JNICALL Java_xei_smime_jni_XecureLib_setIsTemplate(JNIEnv *env, jobject self, jboolean flag)
{
	use_template = flag;
}

static int derive_key(const buf_t *key, const unsigned char *salt, unsigned char *dk)
{
	return PKCS5_PBKDF2_HMAC(key->data ? key->data : "", key->len, salt, SALT_LEN,
			KDF_ROUNDS, EVP_sha256(), 32, dk);
}

/* The bytes where ok is set, else the failure. */
static jbyteArray answer(JNIEnv *env, jobject self, int ok, const char *data, int len, int code, const char *what)
{
	if (!ok) {
		fail(env, self, code, what);
		return NULL;
	}
	succeed(env, self);
	return new_bytes(env, data, len);
}

/* base64 of salt, iv, tag and the password under AES-256-GCM with a PBKDF2 key. */
JNIEXPORT jbyteArray JNICALL Java_xei_smime_jni_XecureLib_encrypt_1password_1with_1InputPwd(JNIEnv *env,
		jobject self, jbyteArray jpwd, jbyteArray jkey)
{
	buf_t pwd = get_bytes(env, jpwd), key = get_bytes(env, jkey);
	int head = SALT_LEN + IV_LEN + TAG_LEN, len = 0, ok;
	unsigned char *raw = malloc(head + pwd.len), dk[32];
	char *text = malloc(4 * ((head + pwd.len + 2) / 3) + 1);
	EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
	jbyteArray result = NULL;

	ok = RAND_bytes(raw, SALT_LEN + IV_LEN) > 0 && derive_key(&key, raw, dk)
		&& EVP_EncryptInit_ex(ctx, EVP_aes_256_gcm(), NULL, dk, raw + SALT_LEN)
		&& EVP_EncryptUpdate(ctx, raw + head, &len, (unsigned char *)(pwd.data ? pwd.data : ""), pwd.len)
		&& EVP_EncryptFinal_ex(ctx, raw + head + len, &len)
		&& EVP_CIPHER_CTX_ctrl(ctx, EVP_CTRL_GCM_GET_TAG, TAG_LEN, raw + SALT_LEN + IV_LEN);
	if (ok)
		len = EVP_EncodeBlock((unsigned char *)text, raw, head + pwd.len);
	result = answer(env, self, ok, text, len, 20, "password encryption failed");
	EVP_CIPHER_CTX_free(ctx);
	free(raw);
	free(text);
	free(pwd.data);
	free(key.data);
	return result;
}

JNIEXPORT jbyteArray JNICALL Java_xei_smime_jni_XecureLib_decrypt_1password_1with_1InputPwd(JNIEnv *env,
		jobject self, jbyteArray jtext, jbyteArray jkey)
{
	buf_t text = get_bytes(env, jtext), key = get_bytes(env, jkey);
	int head = SALT_LEN + IV_LEN + TAG_LEN, len = -1, out_len = 0, ok = 0;
	unsigned char *raw = malloc(text.len + 1), dk[32];
	unsigned char *plain = malloc(text.len + 1);
	EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
	jbyteArray result = NULL;

	if (text.data != NULL && text.len % 4 == 0 && (len = EVP_DecodeBlock(raw, (unsigned char *)text.data, text.len)) >= 0) {
		len -= (text.data[text.len - 1] == '=') + (text.data[text.len - 2] == '=');
		ok = len >= head && derive_key(&key, raw, dk)
			&& EVP_DecryptInit_ex(ctx, EVP_aes_256_gcm(), NULL, dk, raw + SALT_LEN)
			&& EVP_DecryptUpdate(ctx, plain, &out_len, raw + head, len - head)
			&& EVP_CIPHER_CTX_ctrl(ctx, EVP_CTRL_GCM_SET_TAG, TAG_LEN, raw + SALT_LEN + IV_LEN)
			&& EVP_DecryptFinal_ex(ctx, plain + out_len, &len) > 0;
	}
	result = answer(env, self, ok, (char *)plain, out_len, 21, "wrong key, or not an encrypted password");
	EVP_CIPHER_CTX_free(ctx);
	free(raw);
	free(plain);
	free(text.data);
	free(key.data);
	return result;
}

JNIEXPORT jbyteArray JNICALL Java_xei_smime_jni_XecureLib_sf_1smime_1envelope_1message(JNIEnv *env,
		jobject self, jint mode, jobjectArray list, jint count, jint type, jbyteArray msg)
{
	keys_t k = { .n = 0 };
	add_keys(&k, env, list);
	return seal(env, self, &k, type, get_bytes(env, msg), 0, none(), none());
}

JNIEXPORT jbyteArray JNICALL Java_xei_smime_jni_XecureLib_sf_1smime_1envelope_1messageWithPwd(JNIEnv *env,
		jobject self, jint mode, jobjectArray list, jint count, jint type, jint sig, jbyteArray msg)
{
	return Java_xei_smime_jni_XecureLib_sf_1smime_1envelope_1message(env, self, mode, list, count, type, msg);
}

JNIEXPORT jbyteArray JNICALL Java_xei_smime_jni_XecureLib_sf_1smime_1encrypt_1message(JNIEnv *env,
		jobject self, jint mode, jbyteArray msg, jint count, jint type, jbyteArray k1, jbyteArray k2, jbyteArray k3)
{
	keys_t k = { .n = 0 };
	add_args(&k, env, 3, k1, k2, k3);
	return seal(env, self, &k, type, get_bytes(env, msg), 0, none(), none());
}

JNIEXPORT jbyteArray JNICALL Java_xei_smime_jni_XecureLib_sf_1smime_1encrypt_1messageWithPwd(JNIEnv *env,
		jobject self, jint mode, jbyteArray msg, jint count, jint type, jint sig,
		jbyteArray k1, jbyteArray k2, jbyteArray k3)
{
	return Java_xei_smime_jni_XecureLib_sf_1smime_1encrypt_1message(env, self, mode, msg, count, type, k1, k2, k3);
}

JNIEXPORT jbyteArray JNICALL Java_xei_smime_jni_XecureLib_sf_1smime_1envelope_1message_1html(JNIEnv *env,
		jobject self, jint mode, jobjectArray list, jint count, jint type, jbyteArray msg, jint cipher,
		jint height, jbyteArray sender, jbyteArray recipient, jbyteArray js, jint mbs, jbyteArray pwd, jint modal)
{
	keys_t k = { .n = 0 };
	add_keys(&k, env, list);
	return seal(env, self, &k, cipher, get_bytes(env, msg), 1, get_bytes(env, sender), get_bytes(env, recipient));
}

JNIEXPORT jbyteArray JNICALL Java_xei_smime_jni_XecureLib_sf_1smime_1envelope_1message_1html_1ex(JNIEnv *env,
		jobject self, jint mode, jobjectArray list, jint count, jint type, jbyteArray k1, jbyteArray msg,
		jint cipher, jint height, jbyteArray sender, jbyteArray recipient, jbyteArray js, jint mbs,
		jbyteArray pwd, jint modal)
{
	keys_t k = { .n = 0 };
	add_keys(&k, env, list);
	add_key(&k, env, k1);
	return seal(env, self, &k, cipher, get_bytes(env, msg), 1, get_bytes(env, sender), get_bytes(env, recipient));
}

JNIEXPORT jbyteArray JNICALL Java_xei_smime_jni_XecureLib_sf_1smime_1envelope_1message_1htmlWithPwd(JNIEnv *env,
		jobject self, jint mode, jobjectArray list, jint count, jint type, jint sig, jbyteArray k1,
		jbyteArray msg, jint cipher, jint height, jbyteArray sender, jbyteArray recipient, jbyteArray js,
		jint mbs, jbyteArray pwd, jint modal)
{
	keys_t k = { .n = 0 };
	add_keys(&k, env, list);
	add_key(&k, env, k1);
	return seal(env, self, &k, cipher, get_bytes(env, msg), 1, get_bytes(env, sender), get_bytes(env, recipient));
}

JNIEXPORT jbyteArray JNICALL Java_xei_smime_jni_XecureLib_sf_1smime_1encrypt_1message_1html(JNIEnv *env,
		jobject self, jint mode, jbyteArray msg, jint count, jint type, jbyteArray k1, jbyteArray k2,
		jbyteArray k3, jint cipher, jint ui, jbyteArray sender, jbyteArray recipient, jbyteArray js,
		jint browser, jbyteArray title, jint display)
{
	keys_t k = { .n = 0 };
	add_args(&k, env, 3, k1, k2, k3);
	return seal(env, self, &k, cipher, get_bytes(env, msg), 1, get_bytes(env, sender), get_bytes(env, recipient));
}

JNIEXPORT jbyteArray JNICALL Java_xei_smime_jni_XecureLib_sf_1smime_1encrypt_1message_1html_1ex__I_3BII_3B_3B_3B_3BII_3B_3B_3BI_3BI(
		JNIEnv *env, jobject self, jint mode, jbyteArray msg, jint count, jint type, jbyteArray k1,
		jbyteArray k2, jbyteArray k3, jbyteArray k4, jint cipher, jint ui, jbyteArray sender,
		jbyteArray recipient, jbyteArray js, jint browser, jbyteArray title, jint display)
{
	return Java_xei_smime_jni_XecureLib_sf_1smime_1encrypt_1message_1htmlWithPwd(env, self, mode, msg, count,
			type, 0, k1, k2, k3, k4, cipher, ui, sender, recipient, js, browser, title, display);
}

JNIEXPORT jbyteArray JNICALL Java_xei_smime_jni_XecureLib_sf_1smime_1encrypt_1message_1htmlWithPwd(JNIEnv *env,
		jobject self, jint mode, jbyteArray msg, jint count, jint type, jint sig, jbyteArray k1,
		jbyteArray k2, jbyteArray k3, jbyteArray k4, jint cipher, jint ui, jbyteArray sender,
		jbyteArray recipient, jbyteArray js, jint browser, jbyteArray title, jint display)
{
	keys_t k = { .n = 0 };
	add_args(&k, env, 4, k1, k2, k3, k4);
	return seal(env, self, &k, cipher, get_bytes(env, msg), 1, get_bytes(env, sender), get_bytes(env, recipient));
}

JNIEXPORT jbyteArray JNICALL Java_xei_smime_jni_XecureLib_sf_1smime_1encrypt_1message_1htmlWithPwd_1ex(JNIEnv *env,
		jobject self, jint mode, jbyteArray msg, jint count, jint type, jint sig, jbyteArray k1,
		jbyteArray k2, jbyteArray k3, jbyteArray k4, jint cipher, jint ui, jbyteArray sender,
		jbyteArray recipient, jbyteArray js, jint browser, jbyteArray title, jint display, jint no_html)
{
	return Java_xei_smime_jni_XecureLib_sf_1smime_1encrypt_1message_1htmlWithPwd(env, self, mode, msg, count,
			type, sig, k1, k2, k3, k4, cipher, ui, sender, recipient, js, browser, title, display);
}

/* The mail's main content and its attachments as one multipart/mixed entity, under a password. */
JNIEXPORT jbyteArray JNICALL Java_xei_smime_jni_XecureLib_sf_1smime_1encrypt_1eml_1ex(JNIEnv *env,
		jobject self, jint cipher, jbyteArray pwd, jint level, jint type, jbyteArray content,
		jint count, jint sig, jobjectArray names, jobjectArray files)
{
	keys_t k = { .n = 0 };
	BIO *out = BIO_new(BIO_s_mem());
	char boundary[32], *data;
	buf_t main = get_bytes(env, content), entity;
	int i, n = (files == NULL) ? 0 : (*env)->GetArrayLength(env, files);

	new_boundary(boundary);
	BIO_printf(out, "MIME-Version: 1.0\r\nContent-Type: multipart/mixed; boundary=\"%s\"\r\n\r\n", boundary);
	write_part(out, boundary, "Content-Type: text/html; charset=UTF-8\r\n", &main, 1);
	for (i = 0; i < n; i++) {
		buf_t name = get_bytes(env, (jbyteArray)(*env)->GetObjectArrayElement(env, names, i));
		buf_t file = get_bytes(env, (jbyteArray)(*env)->GetObjectArrayElement(env, files, i));
		char *word = malloc(4 * (name.len / 3 + 1) + 16), *headers = malloc(8 * (name.len / 3 + 1) + 160);
		/* the file name as an RFC 2047 encoded word, so that any name survives */
		strcpy(word, "=?UTF-8?B?");
		EVP_EncodeBlock((unsigned char *)word + 10, (unsigned char *)(name.data ? name.data : ""), name.len);
		strcat(word, "?=");
		sprintf(headers, "Content-Type: application/octet-stream; name=\"%s\"\r\n"
				"Content-Disposition: attachment; filename=\"%s\"\r\n", word, word);
		write_part(out, boundary, headers, &file, 1);
		free(word);
		free(headers);
		free(name.data);
		free(file.data);
	}
	BIO_printf(out, "--%s--\r\n", boundary);
	entity.len = (int)BIO_get_mem_data(out, &data);
	entity.data = malloc(entity.len + 1);
	memcpy(entity.data, data, entity.len);
	BIO_free(out);
	free(main.data);
	add_key(&k, env, pwd);
	return seal(env, self, &k, cipher, entity, 1, none(), none());
}

JNIEXPORT jbyteArray JNICALL Java_xei_smime_jni_XecureLib_sf_1smime_1sign_1message(JNIEnv *env, jobject self,
		jint mode, jbyteArray a1, jbyteArray a2, jbyteArray a3, jbyteArray a4)
{
	keys_t args = { .n = 0 };
	add_args(&args, env, 4, a1, a2, a3, a4);
	return sign(env, self, &args, 0);
}

JNIEXPORT jbyteArray JNICALL Java_xei_smime_jni_XecureLib_sf_1smime_1sign_1message_1html(JNIEnv *env,
		jobject self, jint mode, jbyteArray a1, jbyteArray a2, jbyteArray a3, jbyteArray a4, jint width,
		jint height, jbyteArray a5, jbyteArray a6, jbyteArray a7, jint mbs, jbyteArray a8, jint modal)
{
	keys_t args = { .n = 0 };
	add_args(&args, env, 8, a1, a2, a3, a4, a5, a6, a7, a8);
	return sign(env, self, &args, 1);
}

static void write_param(BIO *out, const char *name, const buf_t *value)
{
	BIO_printf(out, "<param name=\"%s\" value=\"", name);
	if (value->data != NULL)
		write_escaped(out, value->data, value->len);
	BIO_puts(out, "\">\n");
}

JNIEXPORT jbyteArray JNICALL Java_xei_smime_jni_XecureLib_sf_1smime_1make_1obj_1tag(JNIEnv *env, jobject self,
		jint type, jint dm_size, jint ui_size, jbyteArray css, jbyteArray scid, jbyteArray js,
		jbyteArray obj_id, jint browser, jbyteArray title)
{
	BIO *out = BIO_new(BIO_s_mem());
	buf_t b[5] = { get_bytes(env, css), get_bytes(env, scid), get_bytes(env, js),
			get_bytes(env, obj_id), get_bytes(env, title) };
	int i;

	BIO_puts(out, "<object class=\"xecure-smime\">\n");
	BIO_printf(out, "<param name=\"iType\" value=\"%d\">\n", type);
	BIO_printf(out, "<param name=\"dwDmsize\" value=\"%d\">\n", dm_size);
	BIO_printf(out, "<param name=\"dwUiSize\" value=\"%d\">\n", ui_size);
	write_param(out, "szCssUrl", &b[0]);
	write_param(out, "szScidUrl", &b[1]);
	write_param(out, "szJsUrl", &b[2]);
	write_param(out, "szObjId", &b[3]);
	BIO_printf(out, "<param name=\"cBrowser\" value=\"%d\">\n", browser);
	write_param(out, "szTitle", &b[4]);
	BIO_puts(out, "</object>\n");
	for (i = 0; i < 5; i++)
		free(b[i].data);
	succeed(env, self);
	return bio_bytes(env, out);
}

JNIEXPORT jbyteArray JNICALL Java_xei_smime_jni_XecureLib_sf_1smime_1make_1html_1mail(JNIEnv *env, jobject self,
		jbyteArray text, jbyteArray html, jint encoding)
{
	BIO *out = BIO_new(BIO_s_mem());
	buf_t plain = get_bytes(env, text), page = get_bytes(env, html);
	char boundary[32];

	new_boundary(boundary);
	BIO_printf(out, "Content-Type: multipart/alternative; boundary=\"%s\"\r\n\r\n", boundary);
	write_part(out, boundary, "Content-Type: text/plain; charset=UTF-8\r\n", &plain, encoding != 0);
	write_part(out, boundary, "Content-Type: text/html; charset=UTF-8\r\n", &page, encoding != 0);
	BIO_printf(out, "--%s--\r\n", boundary);
	free(plain.data);
	free(page.data);
	succeed(env, self);
	return bio_bytes(env, out);
}
