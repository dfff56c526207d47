/*
 * Callback that receives results as a list, even for one object, or an error.
 */
package quiz.dramerio.com.quizoptionssdk.callback;

import java.util.List;

import quiz.dramerio.com.quizoptionssdk.model.BaseIdentity;

public interface IBaseResponse {
    <T extends BaseIdentity> void onSuccess(List<T> result);
    void onFailure(Throwable throwable);
}
