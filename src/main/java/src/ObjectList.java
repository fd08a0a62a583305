/*
 * A growable list of objects. Each add or insert copies into a new array one slot larger, so each
 * costs time proportional to the size.
 */
package src;

public final class ObjectList {

	Object[] items=null;
	int count=0;

	public final void add(Object obj) {
		count++;
		Object newItems[]=new Object[count];
		if(items!=null) System.arraycopy(items,0,newItems,0,items.length);
		items=newItems;
		items[count-1]=obj;
	}

	public final void clear(){
		items=null;
		count=0;
	}
	
	public final void insert(Object obj,int index){
		count++;
		Object newItems[]=new Object[count];
		if(items!=null) System.arraycopy(items,0,newItems,0,items.length);
		items=newItems;
		// Index must be 0 to the old count. Later items shift right by one.
		for(int i=count-1;i>index;i--){
			items[i]=items[i-1];
		}
		items[index]=obj;
	}
	
	public final Object get(int index){
		// Out-of-range indexes above the end return null; a negative index still throws.
		if(index>=count) return null;
		else return items[index];
	}

}
