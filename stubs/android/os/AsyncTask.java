// Stand-in for the host's AsyncTask: only the members this project overrides.
package android.os;

public abstract class AsyncTask<Params, Progress, Result> {
    @SuppressWarnings("unchecked")
    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    protected void $$robo$init() {}
}
