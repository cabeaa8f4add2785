/*
 * Holds one document's code, id, type and host file name as fixed values that are read through
 * getters only; the @SerializedName annotations give the JSON keys Gson uses for each value.
 */
package ie.calronia.api.models.general.finacle;

import com.google.gson.annotations.SerializedName;

public final class FinDocumentDetail {

  public final String getDocumentCode() {
    return documentCode;
  }

  public final String getDocumentId() {
    return documentId;
  }

  public final String getDocumentType() {
    return documentType;
  }

  public final String getHostFileName() {
    return hostFileName;
  }

  @SerializedName("documentCode")
  private final String documentCode = "PSSPT";

  @SerializedName("documentId")
  private final String documentId = "D18296";

  @SerializedName("documentType")
  private final String documentType = "IDTP";

  @SerializedName("hostFileName")
  private final String hostFileName = "doc_IDTP.jpg";

}
