/*
 * A file record stored through LitePal: name, path, an icon code, a string flag isRev that
 * defaults to "0", and a creation time. isCheck is kept only in memory and is left out of the
 * table.
 */
package com.beltenor.engine.entity;

import com.beltenor.engine.util.Thumbnail;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public final class FileDataEntity extends LitePalSupport implements Serializable {
   /**
    * Marked as an indexed column for lookups by id.
    */
   @Column(
      index = true
   )
   private long id;
   @NotNull
   public String isRev = "0";
   @NotNull
   public String fileName = "";
   /**
    * The default 10 stays only for objects made with the no-argument constructor; the
    * three-argument one replaces it with Thumbnail.getIcon of the path.
    */
   public int fileIcon = 10;
   @NotNull
   public String filePath = "";
   public long dataTime;
   /**
    * ignore = true keeps this flag out of the database, so it is false on every record loaded
    * back.
    */
   @Column(
      ignore = true
   )
   private boolean isCheck;

   public FileDataEntity() {
      super();
   }

   public FileDataEntity(@NotNull String isRev, @NotNull String fileName, @NotNull String filePath) {
      // Runs the no-argument constructor first so LitePalSupport is set up before the fields are
      // filled.
      this();
      this.isRev = isRev;
      this.fileIcon = Thumbnail.getIcon(filePath);
      this.fileName = fileName;
      this.filePath = filePath;
      // Milliseconds since the epoch at the moment the object is created, not the file's own time.
      this.dataTime = System.currentTimeMillis();
   }

   public final long getId() {
      return this.id;
   }

   public final void setId(long id) {
      this.id = id;
   }

   public final boolean isCheck() {
      return this.isCheck;
   }

   public final void setCheck(boolean isCheck) {
      this.isCheck = isCheck;
   }

   @Override
   @NotNull
   public String toString() {
      return "FileDataEntity(id=" + this.id + ", isRev=" + this.isRev + ", fileName='" + this.fileName + "', fileIcon=" + this.fileIcon + ", filePath='" + this.filePath + "', dataTime=" + this.dataTime + ", isCheck=" + this.isCheck + ")";
   }
}
