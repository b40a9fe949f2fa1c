// Stand-in for the IDE's API: the documents of files; saveDocument writes a document's text to its
// file.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class FileDocumentManager {
  private static final Logger LOG = Logger.getInstance("#com.intellij.openapi.fileEditor.FileDocumentManager");
  private static final FileDocumentManager ourInstance = new FileDocumentManager();
  private final Map<VirtualFile, Document> myDocuments = new LinkedHashMap<VirtualFile, Document>();

  public static FileDocumentManager getInstance() {
    return ourInstance;
  }

  @Nullable
  public synchronized Document getDocument(VirtualFile file) {
    Document document = myDocuments.get(file);
    if (document == null) {
      try {
        document = new Document(new String(file.contentsToByteArray(), StandardCharsets.UTF_8));
      }
      catch (IOException e) {
        LOG.info(e);
        return null;
      }
      myDocuments.put(file, document);
    }
    return document;
  }

  /**
   * Writes the text straight to disk by path on every call, not through the IDE's virtual file
   * system.
   */
  public synchronized void saveDocument(Document document) {
    for (Map.Entry<VirtualFile, Document> entry : myDocuments.entrySet()) {
      if (entry.getValue() == document && entry.getKey().isInLocalFileSystem()) {
        try {
          Files.write(Paths.get(entry.getKey().getPath()), document.getText().getBytes(StandardCharsets.UTF_8));
        }
        catch (IOException e) {
          LOG.info(e);
        }
      }
    }
  }
}
