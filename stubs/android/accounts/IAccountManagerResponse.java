// Stand-in for the host's IAccountManagerResponse: a task's response handle; no project file calls it.
package android.accounts;

public interface IAccountManagerResponse {
}
