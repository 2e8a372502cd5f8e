/*
 * Keeps sessions on disk, one directory per session named by its localId. startSession makes a
 * session current by opening its logs, issues and printer pipes and writing its session file.
 * sessions, updateServerSessionId, deleteSession and attachmentPipe then reach any session's
 * directory through its localId alone. sessions() compares each directory with the current
 * session, so startSession has to run first.
 */
package log.sdk.pipeline;

import android.content.Context;

import log.sdk.core.buffer.JsonDecoder;
import log.sdk.core.buffer.JsonEncoder;
import log.sdk.core.buffer.IssueDecoder;
import log.sdk.core.buffer.IssueEncoder;
import log.sdk.core.buffer.LogEntryDecoder;
import log.sdk.core.buffer.LogEntryEncoder;
import log.sdk.core.buffer.SessionDecoder;
import log.sdk.core.buffer.SessionEncoder;
import log.sdk.core.model.Event;
import log.sdk.core.model.LogEntry;
import log.sdk.core.model.SessionInfo;
import log.sdk.core.storage.LogStorage;
import log.sdk.core.storage.Pipe;
import log.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Sessions on disk: files/log_sessions/&lt;localId&gt;/ holds a session's file and its pipes (logs,
 * issues, attachments, printer). The session InitTask starts is the current one; every other
 * directory is a stored session of an earlier run.
 */
public class LogPipeline implements LogStorage {
    /**
     * The file in each session directory holding the serialized SessionInfo; sessions() and
     * updateServerSessionId read it, and startSession writes it.
     */
    private static final String SESSION_FILE = "session";

    public final File root;
    public final SessionDecoder sessionDeserializer;
    public final SessionEncoder sessionSerializer;
    public final LogEntryDecoder logDecoder;
    public final LogEntryEncoder logEncoder;
    public final IssueDecoder issueDecoder;
    public final IssueEncoder issueEncoder;
    /**
     * Attachment and printer pipes store plain strings through this pair; the encoder is built on
     * the decoder.
     */
    public final JsonDecoder<String> textDecoder = new JsonDecoder<>(String.class);
    public final JsonEncoder<String> textEncoder = new JsonEncoder<>(textDecoder);

    /**
     * Volatile, so a thread calling currentSession sees the session another thread set in
     * startSession.
     */
    public volatile SessionInfo session;
    public File sessionFile;
    public Pipe<LogEntry> logPipe;
    public Pipe<Event> issuePipe;
    public Pipe<String> pipe;

    public LogPipeline(Context context, SessionDecoder sessionDecoder, SessionEncoder sessionEncoder,
                       LogEntryDecoder logEntryDecoder, LogEntryEncoder logEntryEncoder,
                       IssueDecoder issueDecoder, IssueEncoder issueEncoder) {
        root = new File(context.getFilesDir(), "log_sessions");
        sessionDeserializer = sessionDecoder;
        sessionSerializer = sessionEncoder;
        logDecoder = logEntryDecoder;
        logEncoder = logEntryEncoder;
        this.issueDecoder = issueDecoder;
        this.issueEncoder = issueEncoder;
    }

    /** Makes the session current: writes its file and opens its pipes. */
    public void startSession(SessionInfo started) throws IOException {
        // subdirectory creates this session directory too, through mkdirs, when it makes the first
        // pipe's directory.
        File directory = sessionDirectory(started);
        logPipe = new Pipe<>(logEncoder, logDecoder, subdirectory(directory, "logs"), "logs");
        issuePipe = new Pipe<>(issueEncoder, issueDecoder, subdirectory(directory, "issues"), "issues");
        pipe = new Pipe<>(textEncoder, textDecoder, subdirectory(directory, "printer"), "printer");
        sessionFile = new File(directory, SESSION_FILE);
        // session is assigned only after the file is saved, so currentSession never returns a
        // session whose file write threw.
        FileUtils.save(sessionFile, sessionSerializer.serialize(started));
        session = started;
    }

    public SessionInfo currentSession() {
        return session;
    }

    /** The stored sessions: all but the current one. */
    public List<SessionInfo> sessions() throws IOException {
        // Order follows listFiles, which is unspecified, so callers should not rely on the list
        // being sorted.
        List<SessionInfo> sessions = new ArrayList<>();
        File[] directories = root.listFiles();
        // listFiles returns null when the root does not exist yet or cannot be listed, which gives
        // an empty list.
        if (directories != null) {
            for (File directory : directories) {
                // Directory names are compared as text with the current localId; session must
                // already be set, since its localId is read for each directory.
                if (!directory.getName().equals(String.valueOf(session.localId))) {
                    // A directory without a readable session file makes the whole call throw, so
                    // one damaged session hides all the others from callers.
                    sessions.add(sessionDeserializer.deserialize(FileUtils.read(new File(directory, SESSION_FILE))));
                }
            }
        }
        return sessions;
    }

    public void deleteSession(long localId) throws IOException {
        File directory = new File(root, String.valueOf(localId));
        // delete ignores each failure; the exists check afterwards turns anything left behind into
        // one IOException, while a localId with no directory passes quietly.
        delete(directory);
        if (directory.exists()) {
            throw new IOException("Could not delete " + directory);
        }
    }

    public void updateServerSessionId(long localId, long serverId) throws IOException {
        // A read-modify-write of one session's file: only serverId changes before the file is
        // saved back, and a missing file throws from FileUtils.read.
        File file = new File(new File(root, String.valueOf(localId)), SESSION_FILE);
        SessionInfo stored = sessionDeserializer.deserialize(FileUtils.read(file));
        stored.serverId = serverId;
        FileUtils.save(file, sessionSerializer.serialize(stored));
    }

    /** The named directory under parent, made if missing. */
    public File subdirectory(File parent, String name) throws FileNotFoundException {
        File directory = new File(parent, name);
        // isDirectory comes first so an existing directory is reused; if a plain file already has
        // that name, mkdirs fails and FileNotFoundException is thrown.
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new FileNotFoundException(directory.getPath());
        }
        return directory;
    }

    public File sessionDirectory(SessionInfo of) {
        return new File(root, String.valueOf(of.localId));
    }

    public Pipe<String> attachmentPipe(SessionInfo of) throws FileNotFoundException {
        // Each call builds a new Pipe over the attachments directory of any session, current or
        // stored, making the directory if it is missing.
        return new Pipe<>(textEncoder, textDecoder, subdirectory(sessionDirectory(of), "attachments"), "attachments");
    }

    /**
     * Depth-first: children go before their directory, since File.delete does not remove a
     * directory that still has entries.
     */
    private static void delete(File file) {
        // listFiles gives null for a plain file, which ends the recursion there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
