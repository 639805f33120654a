/*
 * A Parcelable holder for a game view's state flags and its document and temp file paths, so that
 * the state can travel through an Intent or Bundle. The private Parcel constructor reads the
 * fields in exactly the order writeToParcel writes them.
 */
package jp.co.veltedor.android.GameAppCommon;

import android.os.Parcel;
import android.os.Parcelable;

public class GameAppState implements Parcelable {

  public int mGameInfoViewState = 0;
  public int mGameViewType = 0;
  public int mIsEditMode = 0;
  public int mIsModified = 0;
  public String mDocumentFilePath = null;
  public String mTempFilePath = null;

  public GameAppState(
      int gameInfoViewState,
      int gameViewType,
      int isEditMode,
      int isModified,
      String documentFilePath,
      String tempFilePath) {

    mGameInfoViewState = gameInfoViewState;
    mGameViewType = gameViewType;
    mIsEditMode = isEditMode;
    mIsModified = isModified;
    mDocumentFilePath = documentFilePath;
    mTempFilePath = tempFilePath;
  }

  /**
   * The read order must match writeToParcel field for field, or the values land in the wrong
   * fields.
   */
  private GameAppState(Parcel in) {
    mGameInfoViewState = in.readInt();
    mGameViewType = in.readInt();
    mIsEditMode = in.readInt();
    mIsModified = in.readInt();
    mDocumentFilePath = in.readString();
    mTempFilePath = in.readString();
  }

  /**
   * The static CREATOR field is required by the Parcelable contract to rebuild instances and
   * arrays.
   */
  public static final Creator<GameAppState> CREATOR = new Creator<GameAppState>() {
    public GameAppState createFromParcel(Parcel in) {
      return new GameAppState(in);
    }

    public GameAppState[] newArray(int size) {
      return new GameAppState[size];
    }
  };

  public void writeToParcel(Parcel out, int flags) {
    out.writeInt(mGameInfoViewState);
    out.writeInt(mGameViewType);
    out.writeInt(mIsEditMode);
    out.writeInt(mIsModified);
    out.writeString(mDocumentFilePath);
    out.writeString(mTempFilePath);
  }

  /**
   * Returns 0 because the object holds no file descriptors.
   */
  public int describeContents() {
    return 0;
  }
}
