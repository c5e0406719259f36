/*
 * Runs shell commands and derives an app user name from the process's cgroup text. execShell is
 * reached through the lazily created singleton: it starts sh, writes the command and a newline to
 * its stdin, waits for sh to exit and then reads its stdout. getAppUserName feeds it "cat
 * /proc/self/cgroup" and turns the number after the last "uid" into a name.
 */
package envcheck;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;

public class ShellExecutor {

    /**
     * The JVM initializes the holder only on the first getInstance call, so the instance is built
     * lazily and exactly once.
     */
    private static class InstanceHolder {
        private static final ShellExecutor INSTANCE = new ShellExecutor();
    }

    public static final ShellExecutor getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private ShellExecutor() {
    }

    public String execShell(String cmd) {
        Process process = null;
        BufferedOutputStream outputStream = null;
        BufferedInputStream inputStream = null;

        try {
            //exec
            process = Runtime.getRuntime().exec("sh");
            outputStream = new BufferedOutputStream(process.getOutputStream());
            inputStream = new BufferedInputStream(process.getInputStream());
            outputStream.write(cmd.getBytes());
            outputStream.write('\n');
            outputStream.flush();
            // Closing stdin gives sh end of input, so it exits after this one command and waitFor
            // can return.
            outputStream.close();

            process.waitFor();

            //收集输出
            return readStream(inputStream);
        } catch (Exception e) {
            // 执行失败时返回 null
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                EnvLog.error(e.toString());
            }

            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                EnvLog.error(e.toString());
            }

            // Runs on both the success and the failure path, so the sh process is destroyed before
            // the call returns.
            if (process != null) {
                process.destroy();
            }
        }

        return null;
    }

    private static String readStream(BufferedInputStream inputStream) {
        if (inputStream == null) {
            return "";
        }

        byte[] buffer = new byte[512];
        int readBytes;
        StringBuilder builder = new StringBuilder();

        try {
            // Keeps reading only while a read fills all 512 bytes, and a shorter read ends the
            // loop. Each chunk is decoded with the default charset.
            do {
                readBytes = inputStream.read(buffer);
                if (readBytes > 0) {
                    builder.append(new String(buffer, 0, readBytes));
                }
            } while (readBytes >= buffer.length);
        } catch (Exception e) {
            EnvLog.error(e.toString());
        }

        return builder.toString();
    }

    public static String getAppUserName() {
        try {
            String cgroup = getInstance().execShell("cat /proc/self/cgroup");
            if (cgroup != null && cgroup.length() != 0) {
                int uidIndex = cgroup.lastIndexOf("uid");
                int pidIndex = cgroup.lastIndexOf("/pid");

                if (uidIndex < 0) {
                    return null;
                }

                // With no "/pid" found after position 0, the number runs to the end of the text.
                if (pidIndex <= 0) {
                    pidIndex = cgroup.length();
                }

                // 跳过 "uid" 及其后的一个分隔符
                String uid = cgroup.substring(uidIndex + 4, pidIndex).replaceAll("\n", "");
                // For example "uid_10057" yields "10057" and gives "u0_a57"; a digit string too
                // large for an int makes Integer.valueOf throw, which is caught and returns null.
                if (isNumeric(uid)) {
                    return String.format("u0_a%d"
                            , Integer.valueOf(uid) - 10000);
                }
            }
            return null;
        } catch (Exception e) {
            EnvLog.error(e.toString());
            return null;
        }
    }

    private static boolean isNumeric(String userId) {
        if (userId == null || userId.length() == 0) {
            return false;
        }

        for (int i = 0; i < userId.length(); i++) {
            if (!Character.isDigit(userId.charAt(i))) {
                return false;
            }
        }

        return true;
    }
}
