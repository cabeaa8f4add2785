/*
 * Exposes four identity-document type codes (Irish licence, passport, passport card, UK licence)
 * through getters on the shared Companion instance; the codes themselves are private constants, so
 * callers reach them only through Companion.
 */
package ie.calronia.api.models.general.finacle;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class FinIdentityDocumentType {

  public static final class Companion {
    private Companion() {}

    public final String getID_TYPE_IRISH_LICENCE() {
      return ID_TYPE_IRISH_LICENCE;
    }

    public final String getID_TYPE_PASSPORT() {
      return ID_TYPE_PASSPORT;
    }

    public final String getID_TYPE_PASSPORT_CARD() {
      return ID_TYPE_PASSPORT_CARD;
    }

    public final String getID_TYPE_UK_LICENCE() {
      return ID_TYPE_UK_LICENCE;
    }

    /**
     * Ignores its marker argument and delegates to the private constructor; the static Companion
     * field is created through it.
     */
    public Companion(DefaultConstructorMarker marker) {
      this();
    }

  }

  public static final Companion Companion = new Companion(null);

  private static final String ID_TYPE_IRISH_LICENCE = "IEDL";

  private static final String ID_TYPE_PASSPORT = "PP";

  private static final String ID_TYPE_PASSPORT_CARD = "IPC";

  private static final String ID_TYPE_UK_LICENCE = "UKDL";

}
