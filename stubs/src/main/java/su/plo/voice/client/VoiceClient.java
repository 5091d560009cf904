// Stand-in for Plasmo Voice's client: the add-ons it loads and the events it sends them, and its own OpenAL output
// device and context (opened as the first voice plays, closed as the game stops), where each voice gets a real source
// with no audio, closed when the voice is over at the next tick. It has no microphone, so no activation, no capture and
// no loopback; no server and no network either.
package su.plo.voice.client;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.lwjgl.openal.AL10;
import org.lwjgl.openal.ALC10;
import org.lwjgl.openal.EXTThreadLocalContext;

import dev.architectury.event.events.client.ClientLifecycleEvent;
import dev.architectury.event.events.client.ClientTickEvent;

import su.plo.voice.api.addon.AddonLoaderScope;
import su.plo.voice.api.addon.InjectPlasmoVoice;
import su.plo.voice.api.addon.annotation.Addon;
import su.plo.voice.api.client.PlasmoVoiceClient;
import su.plo.voice.api.client.audio.capture.ClientActivation;
import su.plo.voice.api.client.audio.device.AlContextOutputDevice;
import su.plo.voice.api.client.audio.device.source.AlSource;
import su.plo.voice.api.client.event.audio.device.DeviceClosedEvent;
import su.plo.voice.api.client.event.audio.device.DeviceOpenEvent;
import su.plo.voice.api.client.event.audio.device.source.AlSourceClosedEvent;
import su.plo.voice.api.client.event.audio.device.source.AlSourceWriteEvent;
import su.plo.voice.api.event.EventSubscribe;

public final class VoiceClient implements PlasmoVoiceClient {
    public static final VoiceClient INSTANCE = new VoiceClient();

    private final List<Object> addons = new ArrayList<>();
    private boolean soundOcclusionDisabled;
    private OutputDevice device;
    /// The sources of the voices still playing.
    private final List<AlSource> sources = new ArrayList<>();

    private VoiceClient() {
        ClientTickEvent.CLIENT_POST.register(client -> closeSources());
        ClientLifecycleEvent.CLIENT_STOPPING.register(client -> closeDevice());
    }

    /// Loads a client add-on: sets its @InjectPlasmoVoice fields to this client and sends it the events its
    /// @EventSubscribe methods take from now on.
    public void load(final Object addon) {
        final var info = addon.getClass().getAnnotation(Addon.class);
        if (info == null || info.scope() != AddonLoaderScope.CLIENT)
            throw new IllegalArgumentException("Not a client add-on: " + addon.getClass().getName());
        try {
            for (final var field : addon.getClass().getDeclaredFields())
                if (field.isAnnotationPresent(InjectPlasmoVoice.class)) {
                    field.setAccessible(true);
                    field.set(addon, this);
                }
        } catch (final IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        this.addons.add(addon);
        System.out.println("[plasmovoice] Loaded add-on " + info.id() + " " + info.version());
    }

    /// Plays a voice at a place: opens the output device first if it isn't open, then writes to a new source there.
    /// Gives the line the host prints.
    public String playVoice(final double x, final double y, final double z) {
        if (this.device == null) {
            this.device = OutputDevice.open();
            post(new DeviceOpenEvent(this.device));
        }
        final var source = this.device.createSource(x, y, z);
        this.sources.add(source);
        post(new AlSourceWriteEvent(source));
        return String.format(Locale.ROOT, "[voice] source %d at %.1f %.1f %.1f, own sound occlusion %s", source.getPointer(), x, y, z,
                this.soundOcclusionDisabled ? "off" : "on");
    }

    /// Closes the sources of the voices that are over: the add-ons hear of each before it is deleted.
    private void closeSources() {
        for (final var source : this.sources) {
            post(new AlSourceClosedEvent(source));
            this.device.runInContextAsync(() -> AL10.alDeleteSources((int) source.getPointer()));
        }
        this.sources.clear();
    }

    /// Closes the output device, if open: its sources, then the add-ons hear of it, then its context and device go.
    private void closeDevice() {
        if (this.device == null)
            return;
        closeSources();
        post(new DeviceClosedEvent(this.device));
        ALC10.alcDestroyContext(this.device.getContextPointer());
        ALC10.alcCloseDevice(this.device.getDevicePointer());
        this.device = null;
        System.out.println("[plasmovoice] Closed the output device");
    }

    private void post(final Object event) {
        for (final var addon : this.addons)
            for (final Method method : addon.getClass().getMethods())
                if (method.isAnnotationPresent(EventSubscribe.class) && method.getParameterCount() == 1 && method.getParameterTypes()[0].isInstance(event))
                    try {
                        method.invoke(addon, event);
                    } catch (final IllegalAccessException | InvocationTargetException e) {
                        throw new IllegalStateException("Add-on failed on " + event.getClass().getSimpleName(), e);
                    }
    }

    @Override
    public Config getConfig() {
        return () -> () -> disabled -> this.soundOcclusionDisabled = disabled;
    }

    @Override
    public ActivationManager getActivationManager() {
        return () -> List.<ClientActivation>of();
    }

    @Override
    public SourceManager getSourceManager() {
        return relative -> {
            throw new UnsupportedOperationException("No microphone to loop back in the stand-in");
        };
    }

    /// The voice client's own OpenAL device and context.
    private record OutputDevice(long getDevicePointer, long getContextPointer) implements AlContextOutputDevice {

        static OutputDevice open() {
            final long device = ALC10.alcOpenDevice((ByteBuffer) null);
            if (device == 0)
                throw new IllegalStateException("No OpenAL device for voices (is ALSOFT_DRIVERS=null set?)");
            return new OutputDevice(device, ALC10.alcCreateContext(device, (IntBuffer) null));
        }

        /// Runs the task at once, with this context current on the thread.
        @Override
        public void runInContextAsync(final Runnable task) {
            final long previous = EXTThreadLocalContext.alcGetThreadContext();
            EXTThreadLocalContext.alcSetThreadContext(this.getContextPointer);
            try {
                task.run();
            } finally {
                EXTThreadLocalContext.alcSetThreadContext(previous);
            }
        }

        VoiceSource createSource(final double x, final double y, final double z) {
            final int[] name = new int[1];
            runInContextAsync(() -> {
                name[0] = AL10.alGenSources();
                AL10.alSource3f(name[0], AL10.AL_POSITION, (float) x, (float) y, (float) z);
            });
            return new VoiceSource(name[0], this);
        }
    }

    private record VoiceSource(long getPointer, AlContextOutputDevice getDevice) implements AlSource {

        @Override
        public int getInt(final int param) {
            return AL10.alGetSourcei((int) this.getPointer, param);
        }

        @Override
        public void getFloatArray(final int param, final float[] values) {
            AL10.alGetSourcefv((int) this.getPointer, param, values);
        }
    }
}
