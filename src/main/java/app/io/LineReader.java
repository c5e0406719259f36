/*
 * Reads lines from an InputStream through a byte buffer, using only the charset
 * GuideUtil.SUPPORTED_CHARSET, and strips a trailing "\n" or "\r\n" from each line. Unread bytes
 * lie in buffer[pos..end); readLine refills the buffer when that range is empty. When a line runs
 * past the buffer, its bytes are collected in a growing ByteArrayOutputStream. Both readLine and
 * close lock on the stream, and a null buffer marks the reader as closed.
 */
package app.io;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * 基于行的数据读取，去掉每一行结尾的“\r\n”
 */
public class LineReader implements Closeable {

    private final InputStream in;
    private final Charset charset;

    /**
     * 缓冲空间
     * Buffered data is stored in {@code buf[pos .. end]}.
     */
    private byte[] buffer;

    /**
     * 读取的位置
     */
    private int pos;
    private int end;

    public LineReader(InputStream in, Charset charset) {
        // Passes an 8192-byte capacity to the main constructor.
        this(in, 8192, charset); // 使用的8K的buffer
    }

    public LineReader(InputStream in, int capacity, Charset charset) {
        if (in == null || charset == null) {
            throw new NullPointerException();
        }
        if (capacity < 0) {
            throw new IllegalArgumentException("capacity <= 0");
        }
        // Any charset other than GuideUtil.SUPPORTED_CHARSET is rejected here, before any field is
        // set.
        if (!charset.equals(GuideUtil.SUPPORTED_CHARSET)) {
            // 目前只支持指定的编码
            throw new IllegalArgumentException("Unsupported encoding");
        }

        this.in = in;
        this.charset = charset;
        buffer = new byte[capacity]; // 默认8K
    }

    /**
     * 填充缓冲区
     */
    private void fillBuffer() throws IOException {
        // Replaces the whole buffer; the end of the stream becomes an EOFException, so readLine
        // throws instead of returning null.
        int result = in.read(buffer, 0, buffer.length);
        if (result == -1) {
            throw new EOFException();
        }
        pos = 0;
        end = result;
    }

    @Override
    public void close() throws IOException {
        // Setting the buffer to null first makes a second close do nothing.
        synchronized (in) {
            if (buffer != null) {
                buffer = null;
                in.close();
                //buffer=null表示已经关闭了
            }
        }
    }

    /**
     * 返回一个行的文本
     */
    public String readLine() throws IOException {
        synchronized (in) {
            if (buffer == null) {
                throw new IOException("LineReader is closed");
            }

            //如果缓冲区中没有未读的数据，就填充缓冲区
            if (pos >= end) {
                fillBuffer();
            }
            //循环判断是否读取到了换行符
            for (int i = pos; i != end; ++i) {
                if (buffer[i] == '\n') {
                    // The i != pos check stops a read before pos; for "ab\r\n" with pos 0, i is 3,
                    // buffer[2] is '\r', so lineEnd is 2 and the result is "ab".
                    int lineEnd = (i != pos && buffer[i - 1] == '\r') ? i - 1 : i;
                    String res = new String(buffer, pos, lineEnd - pos, charset.name());
                    //设置新的读取位置
                    pos = i + 1;
                    return res;
                }
            }

            //如果没有遇到换行符，那么读取所有内容处理，构造存储字节的对象
            ByteArrayOutputStream out = new ByteArrayOutputStream(end - pos + 80) {
                @Override
                public String toString() {
                    int length = count;
                    try {
                        if (length > 0 && buf[length - 1] == '\r') {
                            length--;
                        }
                        return new String(buf, 0, length, charset.name());
                    } catch (UnsupportedEncodingException ex) {
                        throw new AssertionError(ex);
                    }
                }
            };

            //如果没有读取到换行符
            loop:
            while (true) {
                out.write(buffer, pos, end - pos);
                //标记当前缓冲区的数据已经失效，再读一个缓冲区的数据继续查找换行符
                end = -1;
                fillBuffer();
                //如果没有读取到换行符，就继续填充
                for (int i = pos; i != end; ++i) {
                    if (buffer[i] == '\n') {
                        //如果找到了换行符，就可以结束当前行的数据读取了
                        //写入换行符之前的部分数据
                        if (i != pos) {
                            out.write(buffer, pos, i - pos);
                        }
                        pos = i + 1;
                        break loop;
                    }
                }
            }
            return out.toString();
        }
    }
}
