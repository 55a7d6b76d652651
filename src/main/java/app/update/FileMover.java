package app.update;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Moves the file held in $result to $target and replaces any existing target. A rename is tried
 * first, and the file is copied otherwise.
 */
public final class FileMover extends z2.i_2 implements G2.e_2 {
    public final File $target;
    public final H2.v_2 $result;

    public FileMover(File file, H2.v_2 result, x2.c_2 continuation) {
        super(2, continuation);
        this.$target = file;
        this.$result = result;
    }

    @Override
    public final Object i(Object obj, Object obj2) {
        FileMover mover = (FileMover) m((S2.y_2) obj, (x2.c_2) obj2);
        t2.x_2 unit = t2.x_2.a;
        mover.o(unit);
        return unit;
    }

    @Override
    public final x2.c_2 m(Object obj, x2.c_2 continuation) {
        return new FileMover(this.$target, this.$result, continuation);
    }

    @Override
    public final Object o(Object obj) {
        try {
            t2.a.e(obj);
            File file = this.$target;
            // The target is removed first because the copy branch below throws when the
            // destination still exists.
            if (file.exists() && !file.delete()) {
                throw new UpdateException(UpdateCheckError.STORAGE);
            }
            H2.v_2 holder = this.$result;
            File current = (File) holder.d;
            // Fall back to copy-and-delete when a plain rename is not possible
            if (current == null || !current.renameTo(file)) {
                Object sourceObject = holder.d;
                H2.k_2.b(sourceObject);
                File source = (File) sourceObject;
                H2.k_2.e(file, "target");
                if (!source.exists()) {
                    throw new E2.a(source, null, "The source file doesn't exist.");
                }
                if (file.exists()) {
                    throw new E2.a(source, file, "The destination file already exists.");
                }
                // A directory source is not copied recursively; only the target directory itself
                // is created.
                if (!source.isDirectory()) {
                    File parentFile = file.getParentFile();
                    if (parentFile != null) {
                        // The mkdirs result is ignored here; a missing parent surfaces when
                        // FileOutputStream fails to open.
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
                            l0.c_2.i(fileOutputStream, th);
                            throw th;
                        }
                        fileOutputStream.close();
                    } catch (Throwable th) {
                        l0.c_2.i(fileInputStream, th);
                        throw th;
                    }
                    fileInputStream.close();
                } else if (!file.mkdirs()) {
                    throw new E2.b_2(source, file, "Failed to create target directory.");
                }
                Object copied = holder.d;
                H2.k_2.b(copied);
                // After a successful copy the source is removed. If deletion fails, it is marked
                // for removal at VM exit instead of failing the move.
                if (!((File) copied).delete()) {
                    Object leftover = holder.d;
                    H2.k_2.b(leftover);
                    ((File) leftover).deleteOnExit();
                }
            }
            return t2.x_2.a;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
