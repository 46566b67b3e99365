/*
 * Speaks text through a single text-to-speech helper. getInstance creates the one instance with
 * the application context, start binds the engine, and onInit marks it ready and speaks any text
 * held in pending. speakWhenReady either speaks at once or keeps only the newest text until the
 * engine is ready. stop releases the engine and clears both ready and pending, so the next request
 * binds it again.
 */
package app.platform;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * Speaks short Chinese texts aloud with the system text-to-speech engine. One instance serves the
 * whole app.
 */
public class StatsTracker implements TextToSpeech.OnInitListener {
    public static StatsTracker instance;

    public Context context;
    public TextToSpeech textToSpeech;
    public boolean ready;
    /**
     * The latest text asked for before the engine was ready; it is spoken once the engine is.
     */
    public String pending;

    public StatsTracker(Context context) {
        // The application context keeps the singleton from holding on to any screen.
        this.context = context.getApplicationContext();
    }

    public static synchronized StatsTracker getInstance(Context context) {
        if (instance == null) {
            instance = new StatsTracker(context);
        }
        return instance;
    }

    /**
     * Starts the engine ahead of the first text, which is lost otherwise while the engine binds.
     */
    public static void track(Context context) {
        getInstance(context).start();
    }

    public void start() {
        if (textToSpeech == null) {
            // A new engine must finish onInit before it can speak, so ready is reset.
            ready = false;
            textToSpeech = new TextToSpeech(context, this);
        }
    }

    @Override
    public void onInit(int status) {
        // An engine released by stop before its init finished is ignored here.
        if (status != TextToSpeech.SUCCESS || textToSpeech == null) {
            return;
        }
        textToSpeech.setLanguage(Locale.CHINA);
        ready = true;
        // pending is spoken first and only then cleared.
        if (pending != null) {
            speak(pending);
            pending = null;
        }
    }

    /**
     * Speaks the text at once, cutting off whatever is still being spoken.
     */
    public void speakWhenReady(String text) {
        start();
        if (ready) {
            speak(text);
        } else {
            // An earlier pending text is replaced: asking for "a" and then "b" before init speaks
            // only "b".
            pending = text;
        }
    }

    public void speak(String text) {
        // Needs a started engine, which speakWhenReady and onInit provide. The text doubles as the
        // utterance id, and QUEUE_FLUSH drops anything queued.
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, text);
    }

    /**
     * Stops speaking and releases the engine; the next text starts it again.
     */
    public void stop() {
        // shutdown frees the engine's service binding; the field is nulled so start creates a
        // fresh one.
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
        }
        ready = false;
        pending = null;
    }
}
