package com.ss.android.account.social;

import android.content.Context;

import com.bytedance.common.utility.collection.Container;
import com.ss.android.account.AccountDelegateProxy;
import com.ss.android.account.model.SpipeUser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class FollowedUserList extends BaseListLoader<SpipeUser>
{
  static
  {
    new Container<>();
  }

  public FollowedUserList(Context context)
  {
    super(context);
  }

  public final void addUser(SpipeUser spipe_user)
  {
    boolean flag1;

    if (spipe_user == null)
    {
      // Do nothing;
    }
    else
    {
      // Moves the user to the front. A matching id is removed first, so each id appears only once.
      Iterator spipe_user_iterator = items.iterator();
      boolean flag=true;
      do
      {
        if (spipe_user_iterator.hasNext())
        {
          SpipeUser user = (SpipeUser)spipe_user_iterator.next();

          if (spipe_user.mUserId != user.mUserId)
            continue;
          spipe_user_iterator.remove();
          flag1 = false;
        }
        else
        {
          flag1=flag;
        }
        this.items.add(0, spipe_user);
        break;
      }
      while (true);
      // Only a user not already in the list advances position and calls onLogout(). Exceptions
      // from that call are swallowed.
      if (flag1)
      {
        this.position = (1 + this.position);
        try
        {
          AccountDelegateProxy.getInstance().onLogout();
          return;
        }
        catch (Exception ee)
        {
          new StringBuilder("refresh update when follow exception:").append(ee);
        }
      }
    }

  }

  public final void removeUser(SpipeUser spipe_user)
  {
    if (spipe_user == null)
    {
      // Do nothing;
    }
    else
    {
            // Removes only the first entry with the same id and decrements position. If there is
            // no match, nothing changes.
            Iterator spipe_user_iterator = this.items.iterator();
            while (true){
            if (!spipe_user_iterator.hasNext())
            {
                break;
            }
            SpipeUser user = (SpipeUser)spipe_user_iterator.next();
            if (spipe_user.mUserId == user.mUserId)
            {
                spipe_user_iterator.remove();
                position--;
                break;
            }
        }
    }
  }

  @Override
  protected final List<SpipeUser> loadItems()
  {
    return new ArrayList();
  }
}
