/*
 * Holds the LiveData for the class screen; ClassFragment stores it in MainViewModel.classModel and
 * ClassObserver reacts to its changes. classId starts at Class101, and the chat and active flags
 * start false.
 */
package app.browser2;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public final class ClassViewModel extends ViewModel {
  public final MutableLiveData classId = new MutableLiveData("Class101");
  public final MutableLiveData emptyMessageId = new MutableLiveData();
  public final MutableLiveData reloadUrl = new MutableLiveData();
  public final MutableLiveData isChatOpen = new MutableLiveData(false);
  public final MutableLiveData isClassActive = new MutableLiveData(false);
  public final MutableLiveData actionEvent = new MutableLiveData();
  public final MutableLiveData language = new MutableLiveData();
}
