/*
 * Builds a request signature in four steps. buildSignPayload turns the parameters into sorted
 * key=value text and may append the raw body. sign hashes that payload with MD5, encrypts the hex
 * digest with the given key through Codec, and encodes the result as a string. concatBytes and
 * SignParam serve only the payload step.
 */
package app.appeal;

import com.nearme.common.util.MD5Util;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import crypto.Codec;

final class SignUtil
{

    /**
     * Pairs with a null key or value are skipped, keys and values are trimmed, and any sign
     * parameter is left out, so an existing signature never feeds a new one; the rest are sorted
     * by key and joined with &. Example: {b=" 2", a="1", sign="x"} gives a=1&b=2.
     */
    private static byte[] buildSignPayload(Map<String, String> params, String contentType, byte[] rawBody, boolean isPost)
    {
        String textParams;

        // Null or empty params give empty text, so the payload is the body alone or, for a form
        // POST or a missing body, empty.
        if(params == null || params.size() <= 0){
            textParams = "";
        } else {
            int size = (int)(params.size() / 0.75F + 1);
            List<SignParam> list = new ArrayList<>(size);

            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                String key = entry.getKey().trim();
                if ("sign".equals(key)) {
                    continue;
                }
                String value = entry.getValue().trim();
                list.add(new SignParam(key, value));
            }

            Collections.sort(list);
            StringBuilder sb = new StringBuilder(256);
            size = list.size();

            for(int i = 0; i < size; ++i) {
                SignParam param = list.get(i);
                sb.append(param.key);
                sb.append("=");
                sb.append(param.value);
                if(i != size - 1) {
                    sb.append("&");
                }
            }
            textParams = sb.toString();
        }

        final byte[] textParamsBytes = textParams.getBytes(StandardCharsets.UTF_8);

        // A form-urlencoded POST is signed over the text parameters only; any other request with a
        // non-empty body has the raw body bytes appended after the text with no separator.
        if (isPost && contentType != null && contentType.contains("x-www-form-urlencoded")) {
            return textParamsBytes;
        } else {
            return rawBody != null && rawBody.length > 0
                    ? concatBytes(textParamsBytes, rawBody)
                    : textParamsBytes;
        }
    }

    static String sign(Map<String, String> params, String contentType, byte[] rawBody, boolean isPost, String key){
        final byte[] sourceBytes = buildSignPayload(params, contentType, rawBody, isPost);

        // The hex digest string, not the raw digest bytes, is what gets encrypted.
        String signMd5 = MD5Util.md5Hex(sourceBytes);

        byte[] aesBytes = Codec.AesCipher.encrypt(signMd5.getBytes(StandardCharsets.UTF_8), key);

        return Codec.encode(aesBytes);
    }

    private static byte[] concatBytes(byte[] a, byte[] b){
        byte[] c = Arrays.copyOf(a, a.length +b.length);

        System.arraycopy(b, 0, c, a.length, b.length);

        return c;
    }

    private static class SignParam implements Comparable<SignParam>
    {

        private final String key;

        private final String value;

        private SignParam(String key, String value) {
            this.key = key;
            this.value = value;
        }

        /**
         * Orders by key alone using String.compareTo on UTF-16 code units, so uppercase keys sort
         * before lowercase ones; values never affect the order.
         */
        @Override
        public int compareTo(SignParam duxConfigParam) {
            return key.compareTo(duxConfigParam.key);
        }
    }

}
