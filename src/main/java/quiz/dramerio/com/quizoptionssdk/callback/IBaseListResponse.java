/*
 * Callback for batch saves: success gives one list per model type, failure gives the error.
 */
package quiz.dramerio.com.quizoptionssdk.callback;

import java.util.List;

import quiz.dramerio.com.quizoptionssdk.model.BaseIdentity;

public interface IBaseListResponse {
    <T extends BaseIdentity> void onSuccess(List<List<T>> result);
    void onFailure(Throwable throwable);
}
