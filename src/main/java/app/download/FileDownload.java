/*
 * Result of resolve for a same-origin /api/ link, carrying the file name to save under. Equality
 * and hash depend only on that name; toString prints it in the form Telechargement(nom=...).
 */
package app.download;

import kotlin.jvm.internal.Intrinsics;

public final class FileDownload implements DownloadTarget {
    public final String fileName;

    public FileDownload(String nom) {
        super();
        Intrinsics.checkNotNullParameter(nom, "nom");
        this.fileName = nom;
    }

    @Override
    public boolean equals(Object other) {
        if(this == other) {
            return true;
        }

        if(!(other instanceof FileDownload)) {
            return false;
        }

        return Intrinsics.areEqual(this.fileName, ((FileDownload)other).fileName);
    }

    @Override
    public int hashCode() {
        return this.fileName.hashCode();
    }

    @Override
    public String toString() {
        return "Telechargement(nom=" + this.fileName + ")";
    }
}
