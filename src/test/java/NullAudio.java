/*
 * A Java Sound mixer provider whose mixer and lines are dynamic proxies, answered by method name
 * in one handler. getMixer returns a Mixer backed by a new Device, and its getLine returns a
 * SourceDataLine backed by another Device. Each line reports 16-bit stereo 44.1 kHz until open is
 * given a format, and claims to be open and running. Writes sleep for the playing time of their
 * bytes. Other methods return false, zero or null for their return type.
 */
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in for a sound card, for the tests only: a Java Sound mixer whose output line takes the
 * samples at their playing speed and plays nothing, so that MicroEmulator's MIDI players can be
 * made and started on a machine without audio.
 */
public class NullAudio extends MixerProvider {

    static final Mixer.Info INFO = new Mixer.Info("NullAudio", "tests", "plays nothing", "1") {
    };

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] { INFO };
    }

    public Mixer getMixer(Mixer.Info info) {
        return (Mixer) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Mixer.class }, new Device());
    }

    static class Device implements InvocationHandler {
        AudioFormat format = new AudioFormat(44100, 16, 2, true, false);

        public Object invoke(Object self, Method m, Object[] a) throws Throwable {
            String n = m.getName();
            DataLine.Info line = new DataLine.Info(SourceDataLine.class, format);
            if (n.equals("getMixerInfo")) return INFO;
            if (n.equals("getSourceLineInfo")) return new Line.Info[] { line };
            if (n.equals("getTargetLineInfo")) return new Line.Info[0];
            if (n.equals("getSourceLines") || n.equals("getTargetLines")) return new Line[0];
            // A line request is supported only when its class is SourceDataLine or a supertype of
            // it, such as Line or DataLine.
            if (n.equals("isLineSupported")) return ((Line.Info) a[0]).getLineClass().isAssignableFrom(SourceDataLine.class);
            if (n.equals("getLine")) {
                return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { SourceDataLine.class }, new Device());
            }
            if (n.equals("getLineInfo")) return self instanceof Mixer ? new Line.Info(Mixer.class) : line;
            if (n.equals("getMaxLines")) return AudioSystem_NOT_SPECIFIED;
            // Open with arguments replaces the format that getFormat, write, available and
            // getBufferSize use; open without arguments keeps the default.
            if (n.equals("open") && a != null && a.length > 0) format = (AudioFormat) a[0];
            if (n.equals("getFormat")) return format;
            if (n.equals("getControls")) return new Control[0];
            if (n.equals("getControl")) throw new IllegalArgumentException("no controls");
            if (n.equals("write")) {
                // Sleeping bytes * 1000 / (frameSize * frameRate) ms, at least 1, matches playback
                // speed: 17640 bytes at 4 bytes per frame and 44100 frames a second take 100 ms.
                Thread.sleep(Math.max(1, (long) ((Integer) a[2] * 1000L / (format.getFrameSize() * format.getFrameRate()))));
                return a[2];
            }
            if (n.equals("available") || n.equals("getBufferSize")) return 4096 * format.getFrameSize();
            if (n.equals("isOpen") || n.equals("isActive") || n.equals("isRunning")) return true;
            if (n.equals("equals")) return self == a[0];
            if (n.equals("hashCode")) return System.identityHashCode(self);
            if (n.equals("toString")) return "NullAudio";
            Class<?> r = m.getReturnType();
            if (r == boolean.class) return false;
            if (r == int.class) return 0;
            if (r == long.class) return 0L;
            if (r == float.class) return 0f;
            return null;
        }
    }

    static final int AudioSystem_NOT_SPECIFIED = -1;
}
