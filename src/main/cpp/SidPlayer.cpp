// Native side of org.talbevan.android.sidamp.player.SidPlayer over libsidplayfp: loads a tune
// from memory, renders 16-bit mono samples at 44100 Hz and applies the player settings.
// The settings are kept globally: they come before any song is loaded and between songs, and
// are applied to every loaded song (load() and config() reset the mutes, so those go again).

#include <jni.h>

#include <mutex>
#include <set>
#include <string>

#include <sidplayfp/SidConfig.h>
#include <sidplayfp/SidInfo.h>
#include <sidplayfp/SidTune.h>
#include <sidplayfp/SidTuneInfo.h>
#include <sidplayfp/builders/resid.h>
#include <sidplayfp/sidplayfp.h>

namespace {

struct Song {
    sidplayfp *engine;
    ReSIDBuilder *builder;
    SidTune *tune;
};

std::mutex lock;
std::set<Song *> songs;

// 0 = the tune's own model, 1 = forced MOS6581, 2 = forced MOS8580
int sidModel = 0;
bool filterEnabled = true;
double filterBias = 0.0;
bool digiBoost = false;
bool voiceEnabled[3] = {true, true, true};

void applyMutes(Song *song) {
    for (unsigned int voice = 0; voice < 3; voice++) {
        song->engine->mute(0, voice, !voiceEnabled[voice]);
    }
}

void applyFilter(Song *song) {
    song->builder->filter(filterEnabled);
    song->builder->bias(filterBias);
}

// config() restarts a loaded tune and resets the mutes
void applyConfig(Song *song) {
    SidConfig config = song->engine->config();
    config.frequency = 44100;
    config.playback = SidConfig::MONO;
    config.sidEmulation = song->builder;
    config.forceSidModel = sidModel != 0;
    config.defaultSidModel = sidModel == 2 ? SidConfig::MOS8580 : SidConfig::MOS6581;
    config.digiBoost = digiBoost;
    song->engine->config(config);
    applyMutes(song);
}

void freeSong(Song *song) {
    if (song->engine != nullptr) {
        song->engine->load(nullptr);
    }
    delete song->tune;
    delete song->engine;
    // the builder goes last: the engine's SIDs belong to it
    delete song->builder;
    delete song;
}

Song *findSong(jlong handle) {
    Song *song = reinterpret_cast<Song *>(handle);
    return songs.count(song) != 0 ? song : nullptr;
}

// SID header strings are Latin-1
jstring latin1(JNIEnv *env, const char *text) {
    std::u16string chars;
    for (const char *c = text != nullptr ? text : ""; *c != '\0'; c++) {
        chars.push_back(static_cast<unsigned char>(*c));
    }
    return env->NewString(reinterpret_cast<const jchar *>(chars.data()), static_cast<jsize>(chars.size()));
}

void setInt(JNIEnv *env, jclass cls, jobject obj, const char *name, jint value) {
    env->SetIntField(obj, env->GetFieldID(cls, name, "I"), value);
}

void setString(JNIEnv *env, jclass cls, jobject obj, const char *name, const char *value) {
    jstring text = latin1(env, value);
    env->SetObjectField(obj, env->GetFieldID(cls, name, "Ljava/lang/String;"), text);
    env->DeleteLocalRef(text);
}

} // namespace

extern "C" {

JNIEXPORT jlong JNICALL
Java_org_talbevan_android_sidamp_player_SidPlayer_loadSongN(JNIEnv *env, jobject, jbyteArray songData, jint songSize) {
    std::lock_guard<std::mutex> guard(lock);
    jbyte *data = env->GetByteArrayElements(songData, nullptr);
    Song *song = new Song{new sidplayfp(), new ReSIDBuilder("SidPlayer"), nullptr};
    song->builder->create(song->engine->info().maxsids());
    if (song->builder->getStatus()) {
        song->tune = new SidTune(reinterpret_cast<const uint_least8_t *>(data), static_cast<uint_least32_t>(songSize));
    }
    env->ReleaseByteArrayElements(songData, data, JNI_ABORT);
    if (song->tune == nullptr || !song->tune->getStatus()) {
        freeSong(song);
        return 0;
    }
    song->tune->selectSong(0);
    applyFilter(song);
    applyConfig(song);
    if (!song->engine->load(song->tune)) {
        freeSong(song);
        return 0;
    }
    applyMutes(song);
    songs.insert(song);
    return reinterpret_cast<jlong>(song);
}

JNIEXPORT void JNICALL
Java_org_talbevan_android_sidamp_player_SidPlayer_unloadSongN(JNIEnv *, jobject, jlong handle) {
    std::lock_guard<std::mutex> guard(lock);
    Song *song = findSong(handle);
    if (song != nullptr) {
        songs.erase(song);
        freeSong(song);
    }
}

JNIEXPORT jobject JNICALL
Java_org_talbevan_android_sidamp_player_SidPlayer_getSongInfoN(JNIEnv *env, jobject, jlong handle) {
    std::lock_guard<std::mutex> guard(lock);
    Song *song = findSong(handle);
    if (song == nullptr) {
        return nullptr;
    }
    const SidTuneInfo *info = song->tune->getInfo();
    // looked up through the caller's class loader on each call
    jclass cls = env->FindClass("org/talbevan/android/sidamp/player/SidTune");
    if (cls == nullptr) {
        return nullptr;
    }
    jobject result = env->AllocObject(cls);
    setInt(env, cls, result, "loadAddr", info->loadAddr());
    setInt(env, cls, result, "initAddr", info->initAddr());
    setInt(env, cls, result, "playAddr", info->playAddr());
    setInt(env, cls, result, "songs", static_cast<jint>(info->songs()));
    setInt(env, cls, result, "startSong", static_cast<jint>(info->startSong()));
    setInt(env, cls, result, "currentSong", static_cast<jint>(info->currentSong()));
    setInt(env, cls, result, "sidChipBase1", info->sidChipBase(0));
    setInt(env, cls, result, "sidChipBase2", info->sidChipBase(1));
    setInt(env, cls, result, "sidChips", info->sidChips());
    setInt(env, cls, result, "songSpeed", info->songSpeed());
    setInt(env, cls, result, "relocStartPage", info->relocStartPage());
    setInt(env, cls, result, "relocPages", info->relocPages());
    setInt(env, cls, result, "sidModel", info->sidModel(0));
    setInt(env, cls, result, "compatibility", info->compatibility());
    setInt(env, cls, result, "dataFileLen", static_cast<jint>(info->dataFileLen()));
    setInt(env, cls, result, "c64dataLen", static_cast<jint>(info->c64dataLen()));
    setInt(env, cls, result, "clockSpeed", info->clockSpeed());
    setInt(env, cls, result, "fixLoad", info->fixLoad() ? 1 : 0);
    setString(env, cls, result, "path", info->path());
    setString(env, cls, result, "dataFileName", info->dataFileName());
    setString(env, cls, result, "infoFileName", info->infoFileName());
    setString(env, cls, result, "formatString", info->formatString());
    unsigned int infoStrings = info->numberOfInfoStrings();
    setString(env, cls, result, "infoStringTitle", infoStrings > 0 ? info->infoString(0) : "");
    setString(env, cls, result, "infoStringAuthor", infoStrings > 1 ? info->infoString(1) : "");
    setString(env, cls, result, "infoStringCopyright", infoStrings > 2 ? info->infoString(2) : "");
    setString(env, cls, result, "commentString", info->numberOfCommentStrings() > 0 ? info->commentString(0) : "");
    env->DeleteLocalRef(cls);
    return result;
}

// runs the tune's init again for the chosen subtune
JNIEXPORT void JNICALL
Java_org_talbevan_android_sidamp_player_SidPlayer_setSongN(JNIEnv *, jobject, jlong handle, jint songNumber) {
    std::lock_guard<std::mutex> guard(lock);
    Song *song = findSong(handle);
    if (song != nullptr) {
        song->tune->selectSong(static_cast<unsigned int>(songNumber));
        song->engine->load(song->tune);
        applyMutes(song);
    }
}

JNIEXPORT jint JNICALL
Java_org_talbevan_android_sidamp_player_SidPlayer_getSongDataN(JNIEnv *env, jobject, jlong handle, jshortArray songBuffer, jint songBufferLen) {
    std::lock_guard<std::mutex> guard(lock);
    Song *song = findSong(handle);
    if (song == nullptr) {
        return 0;
    }
    jshort *buffer = env->GetShortArrayElements(songBuffer, nullptr);
    jint count = static_cast<jint>(song->engine->play(buffer, static_cast<uint_least32_t>(songBufferLen)));
    env->ReleaseShortArrayElements(songBuffer, buffer, 0);
    return count;
}

JNIEXPORT void JNICALL
Java_org_talbevan_android_sidamp_player_SidPlayer_setCfgSidModelN(JNIEnv *, jobject, jint model) {
    std::lock_guard<std::mutex> guard(lock);
    sidModel = model;
}

JNIEXPORT void JNICALL
Java_org_talbevan_android_sidamp_player_SidPlayer_setCfgFilterN(JNIEnv *, jobject, jboolean enabled) {
    std::lock_guard<std::mutex> guard(lock);
    filterEnabled = enabled;
    for (Song *song : songs) {
        applyFilter(song);
    }
}

// ReSID's bias in millivolts (about -500 to 500)
JNIEXPORT void JNICALL
Java_org_talbevan_android_sidamp_player_SidPlayer_setCfgFilterBiasN(JNIEnv *, jobject, jfloat bias) {
    std::lock_guard<std::mutex> guard(lock);
    filterBias = bias;
    for (Song *song : songs) {
        applyFilter(song);
    }
}

// only the 8580 has a digi boost
JNIEXPORT void JNICALL
Java_org_talbevan_android_sidamp_player_SidPlayer_setCfgDigiBoostN(JNIEnv *, jobject, jboolean enabled) {
    std::lock_guard<std::mutex> guard(lock);
    digiBoost = enabled;
    for (Song *song : songs) {
        applyConfig(song);
    }
}

// voice 1-3; a voice that is not enabled is muted
JNIEXPORT void JNICALL
Java_org_talbevan_android_sidamp_player_SidPlayer_setCfgVoiceEnabledN(JNIEnv *, jobject, jint voice, jboolean enabled) {
    std::lock_guard<std::mutex> guard(lock);
    if (voice >= 1 && voice <= 3) {
        voiceEnabled[voice - 1] = enabled;
        for (Song *song : songs) {
            applyMutes(song);
        }
    }
}

} // extern "C"
