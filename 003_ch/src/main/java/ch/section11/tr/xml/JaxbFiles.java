package ch.section11.tr.xml;

import ch.section11.tr.util.IncompleteFiles;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Objects;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

/**
 * Writes marshalled XML into a target file via a temporary file IN THE TARGET
 * FOLDER and a move, so the target file is either the complete document or
 * left untouched.
 */
public final class JaxbFiles {

    private JaxbFiles() {
    }

    /**
     * Marshals {@code root} into {@code file}.
     *
     * @param marshaller the marshaller (already configured by the caller)
     * @param root the JAXB document
     * @param file the TARGET file (its parent folder must exist)
     * @throws JAXBException if the marshalling fails - the target file is then untouched
     * @throws IOException if the writing or the move fails - the target file is then untouched
     */
    public static void marshal(Marshaller marshaller, Object root, File file) throws JAXBException, IOException {
        // A null marshaller throws NullPointerException, while a null file throws IOException.
        Objects.requireNonNull(marshaller,"marshaller");

        if (Objects.isNull(file)==true) {
            throw new IOException("No target file given.");
        }
        if (file.isDirectory()) {
            throw new IOException("Target is a directory: "+file.getAbsolutePath());
        }

        // Made absolute so a bare file name still has a parent folder.
        File dir=file.getAbsoluteFile().getParentFile();
        if (Objects.isNull(dir)==true || dir.isDirectory()==false) {
            throw new IOException("Target folder does not exist: "+(Objects.isNull(dir)==true ? file : dir).toString());
        }

        // FIRST into a memory buffer - a failed marshalling never creates a file
        ByteArrayOutputStream buffer_obj=new ByteArrayOutputStream();
        // The whole document is held in memory before anything is written.
        marshaller.marshal(root,buffer_obj);

        Path tmp_obj=null;
        try {
            // The temp file sits in the target folder so the move stays on one file system.
            // Example name: ".out.xml.123.tmp".
            tmp_obj=Files.createTempFile(dir.toPath(),"."+file.getName()+".",".tmp");
            Files.write(tmp_obj,buffer_obj.toByteArray());

            try {
                Files.move(tmp_obj,file.toPath(),StandardCopyOption.REPLACE_EXISTING,StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException ex) {
                // fall back to a plain replacing move
                Files.move(tmp_obj,file.toPath(),StandardCopyOption.REPLACE_EXISTING);
            }

            // Cleared after the move so the finally block does not delete the finished target.
            tmp_obj=null;
        } finally {
            if (Objects.nonNull(tmp_obj)==true) {
                IncompleteFiles.remove(tmp_obj.toFile());
            }
        }
    }
}
