/*
 * Runs as a coroutine body that moves the file held in the shared `$result` holder onto `$target`,
 * replacing any file already there. It tries a plain rename first; if that is not possible it
 * copies the bytes and then deletes the source. If the source cannot be deleted, it is scheduled
 * for deletion at exit instead. Failures propagate unwrapped through `sneakyThrow`.
 */
package app.update;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.io.FileAlreadyExistsException;
import kotlin.io.FileSystemException;
import kotlin.io.NoSuchFileException;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class FileMover extends SuspendLambda implements Function2<Object, Object, Object> {
    public final File $target;
    /**
     * Holder whose element is the source file; the same object is read again at each step rather
     * than cached.
     */
    public final Ref.ObjectRef $result;

    public FileMover(File file, Ref.ObjectRef result, Continuation continuation) {
        super(2, continuation);
        this.$target = file;
        this.$result = result;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Creates a fresh instance for this continuation, runs the body once and returns Unit
        // regardless of what the body returned.
        FileMover mover = (FileMover) create(scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        mover.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new FileMover(this.$target, this.$result, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            ResultKt.throwOnFailure(result);
            File file = this.$target;
            // The old target is removed first because both `renameTo` and the copy path below need
            // the destination to be absent; if it cannot be deleted, the move stops with
            // `STORAGE`.
            if (file.exists() && !file.delete()) {
                throw new UpdateException(UpdateCheckError.STORAGE);
            }
            Ref.ObjectRef holder = this.$result;
            File current = (File) holder.element;
            // Fall back to copy-and-delete when a plain rename is not possible
            if (current == null || !current.renameTo(file)) {
                // An empty holder also reaches this branch, and the `checkNotNull` below throws
                // for it.
                Object sourceObject = holder.element;
                Intrinsics.checkNotNull(sourceObject);
                File source = (File) sourceObject;
                Intrinsics.checkNotNullParameter(file, "target");
                if (!source.exists()) {
                    throw new NoSuchFileException(source, null, "The source file doesn't exist.");
                }
                // The target was deleted above, so this only trips if something recreated it in
                // between.
                if (file.exists()) {
                    throw new FileAlreadyExistsException(source, file, "The destination file already exists.");
                }
                // A regular file is copied byte for byte. A directory source only gets an empty
                // target directory; its contents are not copied.
                if (!source.isDirectory()) {
                    File parentFile = file.getParentFile();
                    if (parentFile != null) {
                        // The result of `mkdirs` is ignored; if the parent still does not exist,
                        // opening the output stream fails instead.
                        parentFile.mkdirs();
                    }
                    FileInputStream fileInputStream = new FileInputStream(source);
                    try {
                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        try {
                            byte[] buffer = new byte[8192];
                            for (int read = fileInputStream.read(buffer); read >= 0; read = fileInputStream.read(buffer)) {
                                fileOutputStream.write(buffer, 0, read);
                            }
                        } catch (Throwable th) {
                            // Closes the output stream before rethrowing, and the outer handler
                            // then closes the input stream too.
                            CloseableKt.closeFinally(fileOutputStream, th);
                            throw th;
                        }
                        fileOutputStream.close();
                    } catch (Throwable th) {
                        CloseableKt.closeFinally(fileInputStream, th);
                        throw th;
                    }
                    fileInputStream.close();
                } else if (!file.mkdirs()) {
                    throw new FileSystemException(source, file, "Failed to create target directory.");
                }
                Object copied = holder.element;
                Intrinsics.checkNotNull(copied);
                // A failed delete after a successful copy does not fail the move; the source is
                // instead scheduled for removal when the JVM exits.
                if (!((File) copied).delete()) {
                    Object leftover = holder.element;
                    Intrinsics.checkNotNull(leftover);
                    ((File) leftover).deleteOnExit();
                }
            }
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
